package com.lorvavik.jx.module.base.modules

import com.lorvavik.jx.lib.jpush.OKayPush
import com.lorvavik.jx.lib.jpush.PushEventHandle
import com.lorvavik.jx.lib.jpush.PushMessageBean
import com.lorvavik.jx.lib.jpush.PushNotificationBean
import com.lorvavik.jx.module.base.commonLogic.OutsideDispatch
import com.lorvavik.phone.ocr.api.OCRApi
import org.json.JSONObject

/**
 * The app's handler of incoming pushes: a tapped notification is dispatched by OutsideDispatch;
 * an arrived analysis or instruction push is handed to the OCR camera, which waits for it; custom
 * messages and dismissed notifications need nothing of the app.
 */
internal object PushInitializer {
    init {
        OKayPush.handlePushEvent(object : PushEventHandle {
            override fun onMessage(data: PushMessageBean) {}
            // Missing extras parse as an empty object. The opt calls give 0 for missing keys
            // instead of throwing.
            override fun onNotifyArrived(data: PushNotificationBean) = with(JSONObject(data.extras ?: "{}")) {
                when (optInt("type")) {
                    // picId comes as a number, and optLong gives 0 when it is absent.
                    OutsideDispatch.TYPE_CLAP_PUSH_ANALYSIS -> OCRApi.commonEventHelper.notifyClapResult(optLong("picId"))
                    OutsideDispatch.TYPE_INSTRUCTION_ANALYSIS_SPACE ->
                        OCRApi.commonEventHelper.notifyJKResult(optLong("instructionId"), optLong("picId"))
                    // An instruction push only adds a red dot for the camera page.
                    OutsideDispatch.TYPE_INSTRUCTION_PUSH_SPACE -> OCRApi.jKRedPointHelper.appendRedPoint()
                }
            }
            override fun onNotifyDismiss(data: PushNotificationBean) {}
            // Only a tapped notification opens a page.
            override fun onNotifyOpen(data: PushNotificationBean) = OutsideDispatch.handleNotificationClick(data)
        })
    }
}
