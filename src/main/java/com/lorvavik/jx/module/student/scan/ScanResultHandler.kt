/*
 * Routes a scanned string through an ordered chain of handler lambdas built once when the object
 * is first used. handle runs them in order and stops at the first one that returns true. The first
 * two gates reject the scan when there is no network or the domain check fails. The next two read
 * URL parameters to choose a login or join-class request, and a final catch-all claims whatever is
 * left. Every claiming path re-arms the scanner after a delay and signals the shared listener,
 * which the join-class request defers to its callbacks.
 */
package com.lorvavik.jx.module.student.scan

import android.text.TextUtils

import cn.bingoogolapple.qrcode.zbar.ZBarView

import com.alibaba.fastjson.JSON
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.UrlDomainUtil
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.base.flutter.FlutterPageRoute

/**
 *   desc   : 扫码结果处理类
 */
object ScanResultHandler {
    /**
     * Order matters: handle stops at the first true, so the always-true catch-all must stay last
     * or entries after it never run.
     */
    private val tasks = arrayListOf<(StudentScanActivity, String?, ZBarView) -> Boolean>()
    /**
     * Holds one listener only: addLoadingEndListener replaces any earlier one, and while it is
     * null the completion calls are skipped.
     */
    private var loadingListener: LoadingEndListener? = null

    init {
        // Checked first so that no later handler sends a request while offline.
        tasks.add { _, result, scanView ->
            if (!U.isNetworkAvailable()) {
                if (loadingListener != null) {
                    loadingListener?.complete()
                }

                toastNetworkError()
                delayStartSpot(scanView)
                U.vibrate()
                true
            } else {
                false
            }
        }
        // Rejects codes failing isSelectDomainName before any parameter is read.
        tasks.add { _, codeResult, scanView ->
            if (!UrlDomainUtil.isSelectDomainName(codeResult)) {
                if (loadingListener != null) {
                    loadingListener?.complete()
                }

                toast("无法识别二维码")
                delayStartSpot(scanView)
                U.vibrate()
                true
            } else {
                false
            }
        }
        tasks.add { _, qrcode, scanView ->
            val scanType = U.getUrlValueByName(qrcode!!, "okapp_stu_scan=")
            // The lowercase prefix check accepts both http and https. A non-empty okapp_stu_scan
            // value of 1001 sends the code parameter to the login request, and any other value is
            // rejected with a toast.
            if (qrcode.toLowerCase().startsWith("http") && !TextUtils.isEmpty(scanType)) {
                val code = U.getUrlValueByName(qrcode, "code=")

                when (scanType) {
                    "1001" -> { //登录请求code
                        if (loadingListener != null) {
                            loadingListener?.complete()
                        }

                        // Completion is signalled before the request starts, not when it ends.
                        ScanHanderResultInterface.requstOauthScan(code, scanView)
                        delayStartSpot(scanView)
                    }
                    else -> {
                        if (loadingListener != null) {
                            loadingListener?.complete()
                        }

                        toast("无法识别二维码")
                        delayStartSpot(scanView)
                    }
                }
                true
            } else {
                false
            }
        }
        tasks.add { activity, qrcode, scanView ->
            val scanType = U.getUrlValueByName(qrcode!!, "okapp_comn_scan=")
            if (qrcode.toLowerCase().startsWith("http") && !TextUtils.isEmpty(scanType)) {
                val code = U.getUrlValueByName(qrcode, "code=")

                when (scanType) {
                    "1001" -> { //加入班级
                        // Completion waits for the callbacks: success serializes the response to
                        // JSON and opens the join-class confirmation page, while failure toasts
                        // the message, or a network error when the message is null.
                        ScanHanderResultInterface.requstJoinClass(code, scanView, {
                            val body = JSON.toJSON(it).toString()
                            FlutterPageRoute.launchJoinClassConfirmForNative(activity, body)
                            if (loadingListener != null) {
                                loadingListener?.complete()
                            }
                        }, { s, error ->
                            s?.let { message ->
                                toast(message)
                            } ?: run {
                                toastNetworkError()
                            }

                            if (loadingListener != null) {
                                loadingListener?.complete()
                            }
                        })

                        // Re-arms the scanner on its timer whether or not the request has
                        // finished.
                        delayStartSpot(scanView)
                    }
                    else -> {
                        if (loadingListener != null) {
                            loadingListener?.complete()
                        }
                        toast("无法识别二维码")
                        delayStartSpot(scanView)
                        if (loadingListener != null) {
                            loadingListener?.complete()
                        }
                    }
                }
                true
            } else {
                false
            }
        }

        // Reached only when every earlier handler returned false.
        tasks.add { _, _, scanView ->
            if (loadingListener != null) {
                loadingListener?.complete()
            }
            toast("无法识别二维码")
            delayStartSpot(scanView)
            U.vibrate()
            true
        }
    }

    /**
     * Returns nothing, so callers see the outcome only through toasts, navigation and the
     * listener.
     */
    fun handle(activity: StudentScanActivity, result: String, scanView: ZBarView) {
        for (index in tasks.indices) {
            if (tasks[index](activity, result, scanView)) {
                break
            }
        }
    }

    fun addLoadingEndListener(listener: LoadingEndListener) {
        loadingListener = listener
    }

    interface LoadingEndListener {
        fun complete()
    }

    /**
     * 延时开启扫描框
     */
    private fun delayStartSpot(scanView: ZBarView) {
        // After 1300 ms, restarts spotting only if the view is still attached to a window, and
        // ignores any exception it throws.
        scanView.postDelayed({
            val isAttach = scanView.isAttachedToWindow
            if (isAttach) {
                try {
                    scanView.startSpotAndShowRect()
                } catch (e: Exception) {
                }
            }
        }, 1300)
    }

}
