/*
 * Turns a push notification click into a launch of DispatchEmptyActivity. The JSON extras are read
 * into a DispatchActivityInfo, and any failure in the block falls back to a plain wake launch. The
 * integer constants below are the codes carried in the extras' type field.
 */
package com.lorvavik.jx.module.base.commonLogic

import android.util.Log
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.jpush.PushNotificationBean
import org.json.JSONObject

object OutsideDispatch {

    /**
     * 跳转
     */
    fun handleNotificationClick(bean: PushNotificationBean) {
        // 调试包输出日志
        if (U.isDebugAPK()) {
            Log.e("okay_push_log", bean.extras.toString())
        }
        kotlin.runCatching {
           // Null extras are parsed as an empty object, so every field takes its default and the
           // type becomes TYPE_WAKE.
           with(JSONObject( bean.extras?:"{}")){
               // 跳转信息
               val type = this.optInt("type", TYPE_WAKE)
               // A blank or missing msgType becomes null rather than an empty string.
               val msgType = this.optString("msgType", "").let { if (it.isBlank()) null else it }
               val msgName = this.optString("msgName", "")
               val loadUrl = this.optString("loadUrl")
               // Only a value reading as "1" hides the title bar, while "0" or a missing key keeps
               // it.
               val hideTitleBar = this.optString("hideTitleBar") == "1"
               val taskId = this.optString("taskId")
               // Missing picId or instructionId stay null, so the detail pages are not opened.
               val picId = if (has("picId")) this.optLong("picId") else null
               val instructionId = if (has("instructionId")) this.optLong("instructionId") else null
               DispatchEmptyActivity.launch(DispatchActivityInfo(type, msgType, msgName, loadUrl, hideTitleBar, taskId,picId,instructionId))
           }
        }.onFailure {
            DispatchEmptyActivity.launch(DispatchActivityInfo(TYPE_WAKE, null, null, null, false))
        }
    }






    /* -------------- key值定义 -----------------*/
    // 消息中心跳转
    const val TYPE_MESSAGE_CENTER = 1000

    // 跳转H5网页
    const val TYPE_WEB = 1001

    //申请记录跳转
    const val TYPE_APPLYRECORD = 1004

    // 预习详情跳转——讲练测
    const val TYPE_APPLEARN_DETAILS = 1201

    // 预习快批提醒   TYPE_INSTRUCTION_PUSH
    const val TYPE_INSTRUCTION_PUSH = 1203

    // 预习快批跳转   TYPE_INSTRUCTION_ANALYSIS
    const val TYPE_INSTRUCTION_ANALYSIS = 1202

    // 打开APP 兼容场景：  app处于前台或唤醒 / 推送处理失败 / 未定义的类型
    const val TYPE_WAKE = 9999

    // 预习快批-新版本跳转(作业空间)   TYPE_INSTRUCTION_PUSH_SPACE
    const val TYPE_INSTRUCTION_PUSH_SPACE = 1205

    // 预习快批-新版本提醒(作业空间)   TYPE_INSTRUCTION_ANALYSIS_SPACE
    const val TYPE_INSTRUCTION_ANALYSIS_SPACE = 1204

    // 名师点评通知
    const val TYPE_CLAP_PUSH_ANALYSIS = 1206

}
