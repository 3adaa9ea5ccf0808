package com.lorvavik.jx.module.base.commonLogic

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.lorvavik.jx.lib.baseutil.GlobalApplication

/**
 * The channel that the update download's notification posts to ("versionUpadate", UpgradeDownLoad);
 * the push and chat channels are made by JPushInitialization and Notify.
 */
internal object OKNotificationChannel {
    /**
     * Runs once, the first time the object is touched.
     */
    init {
        // Notification channels exist only on Android 8.0 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = GlobalApplication.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // The id must match the one the download notification posts to. Creating an existing
            // channel again keeps the user's settings for it.
            manager?.createNotificationChannel(
                NotificationChannel("versionUpadate", "版本更新", NotificationManager.IMPORTANCE_LOW)
            )
        }
    }
}
