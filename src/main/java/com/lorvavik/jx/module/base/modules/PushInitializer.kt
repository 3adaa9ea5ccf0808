package com.lorvavik.jx.module.base.modules

import com.lorvavik.jx.lib.jpush.OKayPush
import com.lorvavik.jx.lib.jpush.PushEventHandle
import com.lorvavik.jx.lib.jpush.PushMessageBean
import com.lorvavik.jx.lib.jpush.PushNotificationBean
import com.lorvavik.jx.module.base.commonLogic.OutsideDispatch

/**
 * The app's handler of incoming pushes: a tapped notification is dispatched by OutsideDispatch;
 * custom messages, arrived and dismissed notifications need nothing of the app.
 */
internal object PushInitializer {
    init {
        OKayPush.handlePushEvent(object : PushEventHandle {
            override fun onMessage(data: PushMessageBean) {}
            override fun onNotifyArrived(data: PushNotificationBean) {}
            override fun onNotifyDismiss(data: PushNotificationBean) {}
            override fun onNotifyOpen(data: PushNotificationBean) = OutsideDispatch.handleNotificationClick(data)
        })
    }
}
