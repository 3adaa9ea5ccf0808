/*
 * Turns numeric message codes sent from web page script in a BaseWebView into native actions:
 * going back, closing the screen, opening another web page, posting app events, switching the main
 * tab, or showing a region picker whose result is written back into the page. Each code goes to
 * one private handler, and str1 carries that handler's payload. Handlers that parse JSON or touch
 * views run inside runCatching, so bad payloads are dropped silently.
 */
package com.lorvavik.jx.module.base.ui.util

import android.util.Log
import android.widget.FrameLayout
import com.alibaba.fastjson.JSON
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getAttachedActivity
import com.lorvavik.jx.lib.baseutil.getAppEvent
import com.lorvavik.jx.lib.widget.BaseWebView
import com.lorvavik.jx.module.base.commonLogic.AddToMagicMirrorEvent
import com.lorvavik.jx.module.base.commonLogic.activityAbility.StudentMainActivityAbility
import com.lorvavik.jx.module.base.commonLogic.event.EventKeys
import com.lorvavik.jx.module.base.commonLogic.event.bean.H5RequestPlayVideoBean
import com.lorvavik.jx.module.base.ui.util.region.RegionPopwindowUtil
import com.lorvavik.jx.module.base.ui.util.region.SelectRegionCallback
import com.tencent.smtt.sdk.ValueCallback
import org.json.JSONObject
import java.lang.ref.WeakReference

object JSMessageHandler {

    /**
     * A null msgID matches no code and falls through to the debug-only log.
     */
    fun handleMsgFromJS(view: BaseWebView, msgID: Int?, str1: String?, str2: String?) {

        when (msgID) {
            1007 -> {
                handleBack(view)
            }
            6010 -> {
                U.finishActivity()
                handleBack(view)
            }
            3002 -> {
                handleJumpWebActivity(view, str1)
            }
            // Finishes the host activity outright, skipping the web history that 1007 walks
            // through first.
            4003 -> {
                view.getAttachedActivity()?.finish()
            }

            6001 -> {
                handleAddToMagicMirror(str1)
            }
            6002 -> {
                handleJumpToMagicMirror()
            }
            6003 -> {
                handlePlayVideo(str1)
            }

            4005 ->{
                handleAreaSelect(view, str1, str2)
            }


            else -> {
                if (U.isDebugAPK()) {
                    Log.e("okay_webview_log", "unknow js code -> $msgID")
                }
            }
        }

    }

    /**
     * Steps back through page history first and only passes back handling to the activity once
     * there is none left. If no activity is attached, nothing happens.
     */
    private fun handleBack(webView: BaseWebView) {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            webView.getAttachedActivity()?.onBackPressed()
        }
    }

    private fun handleJumpWebActivity(view: BaseWebView, url: String?) {
        // Only a null url is ignored; a blank one is still routed.
        url ?: return
        ActRouteUtil.launchWebActivity(url, null)
    }

    /**
     * Missing keys become empty strings through optString, so the event still fires with empty
     * ids. A null json throws inside runCatching, so nothing is posted.
     */
    private fun handleAddToMagicMirror(json: String?) {
        runCatching {
            JSONObject(json!!).apply {
                val subjectId = optString("subject_id")
                val kId = optString("k_id")
                AddToMagicMirrorEvent.notifyChanged(
                        AddToMagicMirrorEvent.ChangedInfo(subjectId, kId)
                )
            }
        }
    }

    private fun handleJumpToMagicMirror() {
        StudentMainActivityAbility.changeTab(true, "magic")
    }

    private fun handlePlayVideo(json: String?) {
        // Checked before parsing so blank payloads skip fastjson entirely; parse failures are
        // swallowed below.
        if (json.isNullOrBlank()) {
            return
        }
        runCatching {
            JSON.parseObject(json, H5RequestPlayVideoBean::class.java).apply {
                // The event is posted only when the parsed bean carries a non-blank url.
                if (!url.isNullOrBlank()) {
                    getAppEvent().postAppEvent(
                            EventKeys.h5RequestVideo,
                            this
                    )
                }
            }
        }
    }


    private fun handleAreaSelect(view: BaseWebView, str1: String?, str2: String?) {
        runCatching {
                // With no attached activity, casting the null decorView throws inside runCatching,
                // so no picker appears. A null str1 is passed on as the text "null".
                val activity = view.getAttachedActivity()
                val decorView = activity?.window?.decorView
                val contentView = decorView as FrameLayout
                RegionPopwindowUtil.getInstance()
                        .initJsonData(
                                WeakReference(view.getAttachedActivity()),
                                contentView,
                                str1.toString(),
                                object : SelectRegionCallback {
                                    override fun selectOk(regionCode: String, regionArea: String?) {
                                        // With this single element the built string is just
                                        // regionCode, for example 110000.
                                        val userInfoArray: Array<String> = arrayOf(
                                                regionCode
                                        )
                                        val sb = StringBuilder()
                                        var size = 0
                                        for (userInfo in userInfoArray) {
                                            sb.append(userInfo).append(if (size++ == 0) "" else ",")
                                        }
                                        val callback = ValueCallback<String> {

                                        }
                                        // The code is inserted without quotes, so for 110000 the
                                        // page runs getIosUserInfo(110000) with a number literal.
                                        view.evaluateJavascript("javascript:getIosUserInfo($sb)", callback)
                                        // The window is closed only after the result has been
                                        // sent; cancelling does nothing here.
                                        RegionPopwindowUtil.getInstance().disMissWindow()
                                    }

                                    override fun selectCancle() = Unit
                                }
                        )

        }
    }

}
