package com.lorvavik.phone.im.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.lorvavik.phone.im.core.ChatBody
import com.lorvavik.phone.im.core.Message

import java.util.Random

object Notify {
    private const val channelID_im_keFu = "im_keFu"
     private var notificationManager: NotificationManager? = null
    /**
     * Call before sendNotification; until then notificationManager is null and notify and cancel
     * do nothing.
     */
    fun init(context: Context, channelNam: String ="客服消息"){
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 系统低于26版本没有通知渠道
            return
        }

        val notificationChannel = NotificationChannel(channelID_im_keFu, channelNam, NotificationManager.IMPORTANCE_DEFAULT)
        notificationManager?.createNotificationChannel(notificationChannel)

    }
    /**
     * Synchronized on the Notify object, so concurrent sends are serialized.
     */
    @Synchronized
    fun sendNotification(
        context: Context,
        message: Message.Chat,
        icon: Int,
        msgIntent: Intent
    ) {
        // The id is only in 0..99, so two notifications can share an id; the later one then
        // replaces the earlier, and FLAG_UPDATE_CURRENT lets its intent overwrite the older
        // pending intent. FLAG_IMMUTABLE: Android 12 and later refuse a pending intent without
        // a mutability flag.
        val id = Random().nextInt(100)
        val pendingIntent = PendingIntent.getActivity(context, id, msgIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val messageStr = when {
            message.mimetype == Message.Chat.MimeType.IMAGE -> {
                "图片"
            }
            message.mimetype == Message.Chat.MimeType.TEXT -> {
                 (message.body as ChatBody.Text).content
            }
            else->{
                "此消息类型暂不支持展示"
            }

        }
        // On 26 and above the channel ID must match the one created in init, or the notification
        // is not shown.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(context,channelID_im_keFu)
                .setStyle( NotificationCompat.BigTextStyle().bigText(messageStr)) //   channel ID  这个是必须的
        }

        else{
            // android < 8.0 低于26版本没办法设置渠道ID 渠道等级 也设置不成功
            NotificationCompat.Builder(context)
                .setContentText(messageStr)
        }


        val notification = builder
            .setSmallIcon(icon) // 消息通知图标
            .setContentTitle(context.applicationInfo.loadLabel(context.packageManager)) // 消息通知标题: the app's name
            .setWhen(System.currentTimeMillis())
            .setOnlyAlertOnce(true) // 只在通告栏铃声或震动一次
            .setAutoCancel(true) // 自动消失
            .setPriority(Notification.PRIORITY_MAX) // 最高优先级, 自动弹出通告栏
            .setDefaults(Notification.DEFAULT_ALL) // 消息默认
            .setContentIntent(pendingIntent) // 点击进入
            .build()
        notificationManager?.notify(id, notification)
    }

    /**
     * Removes every notification this app has posted, not only the ones sent from here.
     */
    fun cancel() {
        notificationManager?.cancelAll()
    }
}
