package com.lorvavik.jx.module.base.commonLogic

import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.phone.bridge.BridgeSDKInterface
import com.lorvavik.phone.common.kv.Cache
import com.lorvavik.phone.common.kv.CacheScope
import com.lorvavik.phone.common.kv.disk.SharedPreferencesDiskIOFactory

/** Red dots that are not counts, kept on disk per signed-in user (the bridge's uid). */
object MessageUnreadStore {

    /** a class-join application has news: the Mine tab and its class row show a dot */
    object ClassRecord {
        /**
         * The switchable scope follows the bridge's uid, so each user has a separate flag on disk,
         * starting false.
         */
        private val archive by Cache.Disk(
            "message_unread", CacheScope.Switchable(BridgeSDKInterface.uidObservable),
            SharedPreferencesDiskIOFactory(GlobalApplication.getApplication())
        ).archive("class_record_unread", false)

        /**
         * Reads and writes go straight to the current user's archive.
         */
        var classRecordUnread: Boolean
            get() = archive.value
            set(value) {
                archive.value = value
            }

        fun clearClassRecordUnread() {
            classRecordUnread = false
        }
    }
}
