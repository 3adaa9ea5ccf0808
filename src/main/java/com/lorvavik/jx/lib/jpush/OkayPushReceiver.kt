/*
 * Receives JPush callbacks for custom messages and for notifications arriving, being dismissed and
 * being opened. Each callback lets the base receiver run first, then wraps the SDK object in a
 * bean and passes it to OKayPush.pushEventHandle. If no handler is set, the event is dropped
 * without any call.
 */
package com.lorvavik.jx.lib.jpush

import android.content.Context
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

class OkayPushReceiver : JPushMessageReceiver() {
    override fun onMessage(context: Context, msg: CustomMessage) {
        super.onMessage(context, msg)
        // The handler is read on every callback, so setting or replacing it takes effect for the
        // next event.
        OKayPush.pushEventHandle?.onMessage(PushMessageBean(msg))
    }

    /**
     * 通知到达回调
     */
    override fun onNotifyMessageArrived(context: Context, msg: NotificationMessage) {
        super.onNotifyMessageArrived(context, msg)
        OKayPush.pushEventHandle?.onNotifyArrived(PushNotificationBean(msg))
    }

    /**
     * 通知被清除回调
     */
    override fun onNotifyMessageDismiss(context: Context, msg: NotificationMessage) {
        super.onNotifyMessageDismiss(context, msg)
        OKayPush.pushEventHandle?.onNotifyDismiss(PushNotificationBean(msg))
    }


    /**
     * 通知点击回调
     */
    override fun onNotifyMessageOpened(context: Context, msg: NotificationMessage) {
        super.onNotifyMessageOpened(context, msg)
        OKayPush.pushEventHandle?.onNotifyOpen(PushNotificationBean(msg))
    }
}
