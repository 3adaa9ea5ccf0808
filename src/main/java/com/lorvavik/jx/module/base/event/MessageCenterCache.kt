package com.lorvavik.jx.module.base.event

import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.phone.bridge.BridgeSDKInterface
import com.lorvavik.phone.common.kv.Cache
import com.lorvavik.phone.common.kv.CacheArchives
import com.lorvavik.phone.common.kv.CacheScope
import com.lorvavik.phone.common.kv.IArchive
import com.lorvavik.phone.common.kv.disk.SharedPreferencesDiskIOFactory
import com.lorvavik.phone.common.kv.summary
import com.lorvavik.phone.im.core.Message

/**
 * The message centre's badges: the unread counts of the customer service and of the system
 * notifications (service and study), kept on disk per signed-in user (the bridge's uid), and the
 * newest customer-service message (in memory). First use must be on the main thread.
 */
object MessageCenterCache {

    /**
     * One scope is shared by the disk counts and the in-memory last message, so both switch
     * together with the uid.
     */
    private val scope = CacheScope.Switchable(BridgeSDKInterface.uidObservable)
    private val cache = Cache.Double("message_center", scope, SharedPreferencesDiskIOFactory(GlobalApplication.getApplication()))

    /**
     * Each count starts at 0 for a user with nothing stored.
     */
    val kfUnreadCountArchive by cache.archive("kf_unread_count", 0)
    val systemNotificationUnreadCountArchiveForService by cache.archive("system_unread_service", 0)
    val systemNotificationUnreadCountArchiveForStudy by cache.archive("system_unread_study", 0)

    /** null until a message comes; forgotten when the user changes */
    @Suppress("UNCHECKED_CAST")
    val kfLastMsgArchive: IArchive<Message.Chat?> by lazy {
        // The cast only makes the Kotlin type nullable, so the archive can start at null. Being in
        // memory, the message is lost when the process ends.
        CacheArchives.obtain(Cache.Memory("message_center", scope))
            .obtainArchive(Message.Chat::class.java as Class<Message.Chat?>, "kf_last_msg", null)
    }

    private val totalUnreadCount by lazy {
        // Lazy: the sum is built on first use, from the three archives above.
        summary(kfUnreadCountArchive, systemNotificationUnreadCountArchiveForService, systemNotificationUnreadCountArchiveForStudy)
    }

    /** the sum of the three counts (read only) */
    fun getTotalUnreadCountArchive(): IArchive<Int> = totalUnreadCount
}
