/*
 * Adapts the app's own toast, loading dialog, uploader, HTTP, network check, click throttling,
 * state-layout switching and permission utilities to the interfaces of the shared bridge SDK, and
 * gives the OCR module its endpoint paths and host. Each adapter is built once as a private value
 * of this singleton and reused by every SDK call. Nothing is registered until build(context) runs.
 * build also installs the navigation callback the IM module uses to open the complaint screen.
 */
package com.lorvavik.jx.module.base.bridge

import android.app.Activity
import android.content.Context
import android.view.View
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.baseutil.ext.initLayoutChangeAble
import com.lorvavik.jx.lib.baseutil.ext.showDataLayout
import com.lorvavik.jx.lib.baseutil.ext.showEmptyLayout
import com.lorvavik.jx.lib.baseutil.ext.showErrorLayout
import com.lorvavik.jx.lib.baseutil.ext.showLoadingLayout
import com.lorvavik.jx.lib.http.OkayHttpGetEntity
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.lib.permission.PermissionRequester
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.phone.bridge.BridgeSDKInterface
import com.lorvavik.phone.bridge.IClickHelper
import com.lorvavik.phone.bridge.ILoadingFactory
import com.lorvavik.phone.bridge.INetHelper
import com.lorvavik.phone.bridge.IPermissionRequester
import com.lorvavik.phone.bridge.IToastFactory
import com.lorvavik.phone.bridge.IUploaderFactory
import com.lorvavik.phone.bridge.IViewContainerHelper
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.HttpDelegate
import com.lorvavik.phone.bridge.http.bean.HttpBaseBean
import com.lorvavik.phone.im.api.IMApi
import com.lorvavik.phone.ocr.api.http.IOcrUrls
import com.lorvavik.phone.ocr.bridge.OCRBridge
import org.json.JSONObject

object Bridge {

    /**
     * Both toast methods ignore the passed Context and convert the message to String before
     * calling the app's widget toasts.
     */
    private val tf = object : IToastFactory {
        override fun longToast(context: Context, msg: CharSequence) {
            com.lorvavik.jx.lib.widget.longToast(msg.toString())
        }

        override fun toast(context: Context, msg: CharSequence) {
            com.lorvavik.jx.lib.widget.toast(msg.toString())
        }

        override fun toastNetworkError() {
            com.lorvavik.jx.lib.http.toastNetworkError()
        }

        // A null message is passed on as null instead of being turned into the text "null".
        override fun toastOnFailed(msg: CharSequence?) {
            com.lorvavik.jx.lib.http.toastOnFailed(msg?.toString())
        }

    }

    private val lf = object : ILoadingFactory {
        // Each call returns a new LoadingBridge tied to the given activity, so dialogs are not
        // shared between screens.
        override fun newLoading(activity: Activity) = LoadingBridge(activity)
    }

    private val uf = object : IUploaderFactory {
        // Each call returns a new UploaderBridge.
        override fun newUploader() = UploaderBridge()

    }

    private val hd = object : HttpDelegate {
        override fun <T : HttpBaseBean> post(
            clazz: Class<T>,
            url: String,
            onFillParams: ((params: JSONObject) -> Unit),
            cancelHandle: HttpCancel,
            onSuccess: ((bean: T) -> Unit),
            onFailed: ((msg: String, code: Int?) -> Boolean)
        ) {
            // Each request gets its own HttpCancelHandle, and the SDK's HttpCancel is hooked to
            // it, so cancelling through the SDK cancels only this request.
            HttpCancelHandle().run {
                cancelHandle.setOnCancelCalled { cancel() }
                OkayHttpPostEntity(url, clazz)
                    .cancelHandle(this)
                    .onSuccess(onSuccess)
                    .onFailed { msg, code ->
                        // these error codes are not passed on to the caller
                        when (code) {
                            // For these codes the failure handler returns false without calling
                            // the caller's onFailed. Any other code, including a null one, goes to
                            // onFailed, and its Boolean result is returned.
                            1004, 1900, 1903, 40003, 70005,
                            70033, 240002, 240004, 70004,
                            9040003, 9040012
                            ->
                                false
                            else -> onFailed.invoke(msg, code)
                        }
                    }
                    .params {
                        // Session fields are written before the caller's filler runs, so the
                        // caller can overwrite them with the same key. studentId is sent with the
                        // uid value. With org.json, put of a null value removes the key, so a
                        // missing token or uid is left out of POST bodies.
                        it.put("token", OKUser.token)
                        it.put("uid", OKUser.uid)
                        it.put("studentId", OKUser.uid)
                        onFillParams.invoke(it)
                    }
                    .request()
            }
        }
        override fun <T : HttpBaseBean> get(
            clazz: Class<T>,
            url: String,
            onFillParams: ((params: MutableMap<String, String>) -> Unit),
            cancelHandle: HttpCancel,
            onSuccess: ((bean: T) -> Unit),
            onFailed: ((msg: String, code: Int?) -> Boolean)
        ) {
            HttpCancelHandle().run {
                cancelHandle.setOnCancelCalled { cancel() }
                OkayHttpGetEntity(url, clazz)
                    .cancelHandle(this)
                    .onSuccess(onSuccess)
                    .onFailed { msg, code ->
                        // these error codes are not passed on to the caller
                        when (code) {
                            // The same codes are dropped here as in post. Any change to one list
                            // should be made in both.
                            1004, 1900, 1903, 40003, 70005,
                            70033, 240002, 240004, 70004,
                            9040003, 9040012
                            ->
                                false
                            else -> onFailed.invoke(msg, code)
                        }
                    }
                    .params {
                        // Map values must be non-null Strings, so a missing token or uid is sent
                        // as an empty string, unlike in POST, where the key is left out.
                        it["token"] = OKUser.token ?: ""
                        it["uid"] = OKUser.uid ?: ""
                        it["studentId"] = OKUser.uid ?: ""
                        onFillParams.invoke(it)
                    }
                    .request()
            }
        }

    }

    private val nh = object : INetHelper {
        // Forwards to U.isNetworkAvailable.
        override fun isConnected() = U.isNetworkAvailable()
    }

    private val ch = object : IClickHelper {
        override fun setOnClickListener2(
            view: View,
            interval: Int,
            l: ((v: View) -> Unit)
        ) {
            // ignores clicks that come within `interval` ms of the last handled one
            view.setOnClickListener { v ->
                val tag = "_x-X_x-X-x-X-xx_x-XX_x_"
                // The key and the tag are both fixed strings, so one last-click time is shared by
                // every view registered through this helper, not kept per view.
                val key = tag.hashCode().toString() + "__C_L._"
                // A missing value, or one that is not a Long, counts as 0, so the first click goes
                // through.
                val last = tag.getKeyValue(key) as? Long ?: 0L
                val now = System.currentTimeMillis()
                // The check is strictly greater. With interval 500 and the last handled click at
                // 1000, a click at 1400 or at 1500 is ignored, and a click at 1600 runs.
                if (now - last > interval) {
                    l.invoke(v)
                    // The time is stored only after the listener returns. Ignored clicks do not
                    // reset the window, and if the listener throws, no time is stored.
                    tag.setKeyValue(key, now)
                }
            }
        }
    }

    private val vch = object : IViewContainerHelper {
        override fun initLayoutChangeAble(
            container: View,
            loading: View?,
            error: View?,
            empty: View?,
            dta: View?
        ) {
            // Forwards the four optional state views to the container extension. The show* methods
            // below switch between them.
            container.initLayoutChangeAble(loading, error, empty, dta)
        }

        override fun showDataLayout(container: View) {
            container.showDataLayout()
        }

        override fun showEmptyLayout(container: View) {
            container.showEmptyLayout()
        }

        override fun showErrorLayout(container: View) {
            container.showErrorLayout()
        }

        override fun showLoadingLayout(container: View) {
            container.showLoadingLayout()
        }

    }

    private val pr = object : IPermissionRequester {
        override fun request(activity: Activity, p: String, cb: (Boolean) -> Unit) {
            // Forwards to PermissionRequester, which reports the result through cb.
            PermissionRequester.request(activity, p, cb)
        }
    }

    /**
     * The paths are relative. The OCR module gets the host separately from the provider set in
     * build. omsInstructionCommit and mixSubmit use the same path.
     */
    private val ocrUrls = object : IOcrUrls {
        override val fetchNewTaskUrl = "sapi/content/magic/notice"
        override val clapScan = "sapi/content/teacher_magic/photo_recognition"
        override val clapDetailUrl = "sapi/content/teacher_magic/photo"
        override val clapCommit = "sapi/content/teacher_magic/submit"
        override val clapKListUrl = "sapi/content/teacher_magic/point_list"
        override val clapRecordUrl = "sapi/content/teacher_magic/history_list"
        override val jkInstructionScan =
            "sapi/content/teacher_instruct/photo_recognition"
        override val jkInstructionState = "sapi/content/teacher_instruct/status"
        override val jkInstructionCommit = "sapi/content/teacher_instruct/submit"
        override val jkInstructionList = "sapi/content/teacher_instruct/list"
        override val jkDetailUrl = "sapi/content/teacher_instruct/detail"
        override val jkRecordUrl = "sapi/content/teacher_instruct/history_list"
        override val jkNoticeMessage = "sapi/content/teacher_instruct/notice_carousel"
        override val jkAnalysisResultUrl = "sapi/content/teacher_instruct/photo"
        override val taskToggleUrl = "sapi/content/magic/auth"
        override val taskList = "sapi/content/magic/tasklist"
        override val taskStatus = "sapi/content/magic/taskStatus"
        override val taskSubmit = "sapi/content/magic/task_submit"
        override val taskRecordUrl = "sapi/content/magic/historyList"
        override val taskDetailUrl = "sapi/content/magic/historyDetail"
        override val omsInstructionList = "sapi/content/instruct/list"
        override val omsInstructionState = "sapi/content/instruct/status"
        override val omsInstructionCommit = "sapi/content/instruct/submit"
        override val mixSubmit = "sapi/content/instruct/submit"
        override val anyRecordUrl = "sapi/content/instruct/historyList"
        override val anyDetail = "sapi/content/instruct/detail"
        override val anyaAnalyseResult = "sapi/content/instruct/photo"
    }

    /**
     * Call this with a Context before the SDK, OCR or IM modules need these adapters. Until then,
     * none of them are registered.
     */
    fun build(context: Context) {
        BridgeSDKInterface.run {
            // init is called before any adapter is set.
            init(context)
            setToastFactory(tf)
            setLoadingFactory(lf)
            setUploaderFactory(uf)
            setHttpDelegate(hd)
            setNetHelper(nh)
            setClickHelper(ch)
            setViewContainerHelper(vch)
            setPermissionRequester(pr)
        }
        OCRBridge.run {
            init(context)
            setUrls(ocrUrls)
            // The lambda reads OkayUrls.baseHost each time it is called, so a later change to the
            // host is picked up.
            setHostProvider {
                OkayUrls.baseHost
            }
        }
        // The IM module calls this with the activity and the four complaint values. They are
        // passed as String extras under fixed keys to the complaint selector route.
        IMApi.bridge.jumpIMComplaintInvoker = { activity, complainer, complainerId, beComplainer, beComplainerId ->
            ActRouteUtil.launchOkayActivity(activity, OkayActivityRoute.IMComplaintSelectorActivity){
                it.putExtra("COMPLAINER", complainer)
                it.putExtra("COMPLAINER_ID", complainerId)
                it.putExtra("BE_COMPLAINER", beComplainer)
                it.putExtra("BE_COMPLAINER_ID", beComplainerId)
            }
        }
    }
}
