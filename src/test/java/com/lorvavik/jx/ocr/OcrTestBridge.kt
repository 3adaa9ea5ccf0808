package com.lorvavik.jx.ocr

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Toast
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.ext.initLayoutChangeAble
import com.lorvavik.jx.lib.baseutil.ext.showDataLayout
import com.lorvavik.jx.lib.baseutil.ext.showEmptyLayout
import com.lorvavik.jx.lib.baseutil.ext.showErrorLayout
import com.lorvavik.jx.lib.baseutil.ext.showLoadingLayout
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.account.data.bean.TokenUidResp
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.phone.bridge.BridgeSDKInterface
import com.lorvavik.phone.bridge.IClickHelper
import com.lorvavik.phone.bridge.INetHelper
import com.lorvavik.phone.bridge.IToastFactory
import com.lorvavik.phone.bridge.IViewContainerHelper
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.HttpDelegate
import com.lorvavik.phone.bridge.http.bean.HttpBaseBean
import com.lorvavik.phone.ocr.api.http.IOcrUrls
import com.lorvavik.phone.ocr.bridge.OCRBridge
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.OcrApi
import java.time.Duration

/**
 * Signs a student in on the app and the backend stand-in, and wires the bridge SDK and the OCR
 * bridge as module.base's Bridge.build does (Bridge.kt is not in the build yet): requests carry
 * the user's token, uid and studentId, the OCR paths go to OkayUrls.baseHost.
 */
fun signInStudent(uid: String) {
    val app = RuntimeEnvironment.getApplication()
    Backend.server
    GlobalApplication.setApplication(app)
    HttpClient.initClient(HttpClientInitConfig())
    UserInfoStorage.save(TokenUidResp().apply { data = TokenUidResp.Data().also { it.token = "tk-$uid"; it.uid = uid } })
    OcrApi.signIn(uid, "tk-$uid")
    BridgeSDKInterface.init(app)
    BridgeSDKInterface.setToastFactory(object : IToastFactory {
        override fun toastNetworkError() = toast(app, "网络不给力")
        override fun toastOnFailed(msg: CharSequence?) = toast(app, msg ?: "加载失败")
        override fun toast(context: Context, msg: CharSequence) = Toast.makeText(app, msg, Toast.LENGTH_SHORT).show()
        override fun longToast(context: Context, msg: CharSequence) = toast(context, msg)
    })
    BridgeSDKInterface.setNetHelper(object : INetHelper {
        override fun isConnected() = true
    })
    BridgeSDKInterface.setClickHelper(object : IClickHelper {
        override fun setOnClickListener2(view: View, interval: Int, l: (v: View) -> Unit) = view.setOnClickListener(l)
    })
    BridgeSDKInterface.setViewContainerHelper(object : IViewContainerHelper {
        override fun initLayoutChangeAble(container: View, loading: View?, error: View?, empty: View?, dta: View?) =
            container.initLayoutChangeAble(loading, error, empty, dta)
        override fun showLoadingLayout(container: View) = container.showLoadingLayout()
        override fun showErrorLayout(container: View) = container.showErrorLayout()
        override fun showEmptyLayout(container: View) = container.showEmptyLayout()
        override fun showDataLayout(container: View) = container.showDataLayout()
    })
    BridgeSDKInterface.setHttpDelegate(object : HttpDelegate {
        override fun <T : HttpBaseBean> get(
            clazz: Class<T>, url: String, params: (params: MutableMap<String, String>) -> Unit,
            cancelHandle: HttpCancel, success: (bean: T) -> Unit, failed: (msg: String, code: Int?) -> Boolean
        ) = error("the OCR records make no GET requests")

        override fun <T : HttpBaseBean> post(
            clazz: Class<T>, url: String, params: (params: JSONObject) -> Unit,
            cancelHandle: HttpCancel, success: (bean: T) -> Unit, failed: (msg: String, code: Int?) -> Boolean
        ) {
            val handle = HttpCancelHandle()
            cancelHandle.setOnCancelCalled { handle.cancel() }
            OkayHttpPostEntity(url, clazz).cancelHandle(handle).onSuccess(success).onFailed { m, c -> failed(m, c) }
                .params {
                    it.put("token", OKUser.token)
                    it.put("uid", OKUser.uid)
                    it.put("studentId", OKUser.uid)
                    params(it)
                }.request()
        }
    })
    OCRBridge.init(app)
    OCRBridge.setUrls(object : IOcrUrls {
        override val fetchNewTaskUrl = "sapi/content/magic/notice"
        override val clapScan = "sapi/content/teacher_magic/photo_recognition"
        override val clapDetailUrl = "sapi/content/teacher_magic/photo"
        override val clapCommit = "sapi/content/teacher_magic/submit"
        override val clapKListUrl = "sapi/content/teacher_magic/point_list"
        override val clapRecordUrl = "sapi/content/teacher_magic/history_list"
        override val jkInstructionScan = "sapi/content/teacher_instruct/photo_recognition"
        override val jkInstructionState = "sapi/content/teacher_instruct/status"
        override val jkInstructionCommit = "sapi/content/teacher_instruct/submit"
        override val jkInstructionList = "sapi/content/teacher_instruct/list"
        override val jkDetailUrl = "sapi/content/teacher_instruct/detail"
        override val jkRecordUrl = "sapi/content/teacher_instruct/history_list"
        override val jkNoticeMessage = "sapi/content/teacher_instruct/notice_carousel"
        override val jkAnalysisResultUrl = "sapi/content/teacher_instruct/photo"
    })
    OCRBridge.setHostProvider { OkayUrls.baseHost }
}

/** Runs the main looper (and its frames) until done, or fails. */
fun waitFor(what: String, done: () -> Boolean) {
    repeat(400) {
        if (done()) return
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
    assertTrue(what, done())
}
