package com.lorvavik.jx.module.base.modules

import android.app.Activity
import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.baseutil.StringSplitUtil
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.getAppEvent
import com.lorvavik.jx.lib.baseutil.getLocalStorage
import com.lorvavik.jx.lib.flutter.OKFlutter
import com.lorvavik.jx.lib.http.OkayHttpBaseParams
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.base.commonLogic.MessageUnreadStore
import com.lorvavik.jx.module.base.commonLogic.OKLogout
import com.lorvavik.jx.module.base.commonLogic.OpenScanUtil
import com.lorvavik.jx.module.base.event.MessageCenterCache
import com.lorvavik.jx.module.base.flutter.FlutterPageRoute
import com.lorvavik.jx.module.base.flutter.ui.ClassListActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayUrls
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.WeakHashMap

internal object FlutterInitializer {

    init {
        OKFlutter.setMethodChannelHandle { flutterPageRoute, ctx, method, result, methodChannel ->
            when (method.method) {
                "navigationPop" -> ctx.finish()
                "loginReplaced" -> {
                    val arguments = method.arguments
                    OKLogout.handleAccountDisplacement(arguments?.toString())
                }
                "logout" -> {
                    val arguments = method.arguments
                    OKLogout.handleTokenInvalid(arguments?.toString())
                }
                "updateClearCodeStatus" -> setClassCodeStatus(method)
                "getClearCodeStatus" -> getClassCodeStatus(result)
                "getClassRecordUnreadStatus" -> getClassRecordUnreadStatus(result)
                "getMessageCenterMainData" -> getMseeageCenterNewMessageStatus(result)
                "saveMessageCenterNews" -> {
                    val msgtype = method.arguments
                    if (msgtype == "1") {
                        MessageCenterCache.systemNotificationUnreadCountArchiveForService.value = 0
                        methodChannel.invokeMethod("onUnreadClear", msgtype.toString())
                    }else if(msgtype == "2"){
                        MessageCenterCache.systemNotificationUnreadCountArchiveForStudy.value = 0
                        methodChannel.invokeMethod("onUnreadClear", msgtype.toString())
                    }
                }
                "clearRecordUnreadCount" -> clearRecordUnreadCount(method)
                "jumpScanQRView" -> openScanPage(ctx)
                "applyRecordBackEvent" -> backToInClass(ctx)
                "classConfirmBackEvent" -> handleConfirmBack(ctx)
                "getDictParm" -> getDictParm(flutterPageRoute, ctx, method, result)
                "toast" -> {
                    val s = method.arguments?.toString() ?: ""
                    toast(s)
                }
                "getBaseUrl" -> getBaseUrl(OkayUrls.baseHost, result)
                "openWebView" -> openWebView(method)
                "getOpenPreString" -> getOpenPreString(method, result)
                "showLoading" -> showLoading(ctx)
                "hideLoading" -> hideLoading(ctx)
                "getUserInfo" -> getUserInfo(result)
                "launchAndroidNative" -> launchAndroidNative(method)
                "getPublicParams" -> getPublicParams(result)
            }
        }
    }

    private val dialogMap = WeakHashMap<Activity, OKLoadingDialog>()

    private fun getMseeageCenterNewMessageStatus(result:MethodChannel.Result){
        val hashMap=HashMap<String,Any?>()
        hashMap["1"]=MessageCenterCache.systemNotificationUnreadCountArchiveForService.value
        hashMap["2"]=MessageCenterCache.systemNotificationUnreadCountArchiveForStudy.value
        result.success(hashMap)
    }

    private fun getDictParm(
        flutterPageRoute: String,
        ctx: Activity,
        method: MethodCall,
        result: MethodChannel.Result
    ) {
        when (flutterPageRoute) {
            "joinclassconfirm" -> {
                //班级信息
                val classInfo =
                    ctx.intent.getStringExtra("classInfo") ?: ""
                val hashMap = HashMap<String, Any?>()
                hashMap["classInfo"] = classInfo
                result.success(hashMap)
            }
            "noticedetail", "messagecentermain" -> {
                val msgType = ctx.intent.getStringExtra("kmclt")
                val msgName = ctx.intent.getStringExtra("kmcln")
                val hashMap = HashMap<String, Any?>()
                hashMap["msgType"] = msgType
                hashMap["msgName"] = msgName
                result.success(hashMap)
            }
        }
    }

    private fun getBaseUrl(baseUrl: String?, result: MethodChannel.Result) {
        val hashMap = HashMap<String, Any?>()
        hashMap["baseUrl"] = baseUrl ?: ""
        if (U.isDebugAPK()) {
            try {
                val s = OkayUrls.flutterDelegateIP + ":" + OkayUrls.flutterDelegatePort
                hashMap["clientIp"] = if (":" != s) s else ""
            } catch (t: Throwable) {

            }
        }
        result.success(hashMap)
    }

    private fun showLoading(act: Activity) {
        val dialog = dialogMap[act] ?: OKLoadingDialog(act).also { dialogMap[act] = it }
        dialog.show()
    }

    private fun hideLoading(act: Activity) {
        dialogMap[act]?.dismiss()
    }

    private fun launchAndroidNative(method: MethodCall) {
        val hashMap = method.arguments<Map<*, *>>()!!
        if (!hashMap.containsKey("pageUrl")) return

        val pageUrl = hashMap["pageUrl"].toString()
        FlutterPageRoute.handleRouteFromFlutter(pageUrl, hashMap as Map<String, Any?>)
    }

    private fun getUserInfo(result: MethodChannel.Result) {
        val hashMap = HashMap<String, Any?>()
        LoadStudentInfoWork.studentInfoData.value?.let {
            hashMap["area_name"] = it.area_name
            hashMap["gender"] = it.gender
            hashMap["grade_info"] = it.grade_info
            hashMap["head_img_url"] = it.head_img_url
            hashMap["name"] = it.name
        }
        result.success(hashMap)
    }

    private fun openWebView(method: MethodCall) {
        val map = method.arguments as? Map<*, *>
        val url = map?.get("loadUrl")?.toString() ?: return
        ActRouteUtil.launchWebActivity(url, null)
    }

    private fun getPublicParams(result: MethodChannel.Result) {
        val map = HashMap<String, Any?>()
        val baseRequestParams = OkayHttpBaseParams()
        val iterator = baseRequestParams.keys()
        while (iterator.hasNext()) {
            val next = iterator.next()
            val v: String = baseRequestParams[next].toString()
            map[next] = v
        }
        map["token"] = OKUser.token ?: ""
        map["uid"] = OKUser.uid ?: ""
        result.success(map)
    }

    private fun getOpenPreString(method: MethodCall, result: MethodChannel.Result) {
        val hashMap = HashMap<String, Any?>()
        val map = method.arguments<Map<*, *>>()!!
        val width = map["width"]?.toString()
        val content = map["content"]?.toString()
        val fontsize = map["fontsize"]?.toString()
        val linecount = map["linecount"]?.toString()
        val list = StringSplitUtil.getCalcuteList(width, content, fontsize, linecount)
        hashMap["showopen"] = list[0]
        hashMap["content"] = list[1]
        result.success(hashMap)
    }

    private fun backToInClass(ctx: Activity) {
        if (!OpenScanUtil.joinSource) {
            if (AppPageRecord.isActivityExist(ClassListActivity::class.java)) {
                FlutterPageRoute.launchClassListActivity(ctx)
            } else {
                ctx.finish()
            }
        } else {
            OpenScanUtil.closeOtherActivity("StudentMainActivity")
            OpenScanUtil.joinSource = false
        }
    }

    private fun handleConfirmBack(ctx: Activity) {
        if (!OpenScanUtil.joinSource) {
            ctx.finish()
        } else {
            OpenScanUtil.closeOtherActivity("StudentMainActivity")
            OpenScanUtil.joinSource = false
        }
    }

    private fun setClassCodeStatus(method: MethodCall) {
        val map = method.arguments<Map<*, *>>()!!
        val clearstatus = map["clearstatus"] as String
        getLocalStorage().save("clearCodeStatus", clearstatus)
    }

    private fun getClassCodeStatus(result: MethodChannel.Result) {
        val code = getLocalStorage().get("clearCodeStatus") ?: "0"
        result.success(code)
    }

    private fun getClassRecordUnreadStatus(result: MethodChannel.Result) {
        result.success(MessageUnreadStore.ClassRecord.classRecordUnread)
    }

    private fun clearRecordUnreadCount(method: MethodCall) {
        MessageUnreadStore.ClassRecord.clearClassRecordUnread()
        getAppEvent().postAppEvent("onApplyRecordResultReceived", false)
        getAppEvent().postAppEvent("onApplyRecordResultReceivedForMine", null)
    }

    private fun openScanPage(ctx: Activity) {
        OpenScanUtil.openScanPage(ctx)
    }
}
