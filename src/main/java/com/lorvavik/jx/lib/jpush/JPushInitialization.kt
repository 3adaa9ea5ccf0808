/*
 * Hooks JPush into the app's staged initialization. preInit turns on debug mode only for debug
 * builds, and authorize passes the collection consent flag to JCollectionAuth. init starts the SDK
 * and, on Android 8.0 and later, creates a "messageCenter" notification channel and assigns it to
 * JPush. accept hands this object to an InitializationVisitor.
 */
package com.lorvavik.jx.lib.jpush

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface

import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.initialization.InitializationBehave
import com.lorvavik.jx.lib.baseutil.initialization.InitializationVisitor

class JPushInitialization : InitializationBehave.PreInit, InitializationBehave.Authorize, InitializationBehave.Init {
    override fun preInit(context: Context) {
        JPushInterface.setDebugMode(U.isDebugAPK())
    }

    override fun authorize(context: Context, auth: Boolean) {
        JCollectionAuth.setAuth(context, auth)
    }

    override fun init(context: Context){
        JPushInterface.init(context)
        // Notification channels exist only on Android 8.0 and later
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The channel must exist before setChannel points JPush at it, so it is created first
            // with the same id; the second argument is the channel name that users see.
            createNotificationChannel("messageCenter", "消息中心", NotificationManager.IMPORTANCE_DEFAULT)
            JPushInterface.setChannel(context, "messageCenter")
        }
    }

    private fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {
        val channel = NotificationChannel(channelId, channelName, importance)
        // The lookup goes through the application object rather than the context parameter; if it
        // does not yield a NotificationManager, no channel is created and no error is raised.
        val service = GlobalApplication.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        service?.createNotificationChannel(channel)

    }

    override fun accept(visitor: InitializationVisitor) {
        visitor.visit(this)
    }
}
