/*
 * Builds the data a WebView page reads through JavaScript and routes the page's messages back to
 * native code. bindWebView exposes an object under the JS_OBJ name: its getJsonData returns
 * provideJsonToJS, and its sendMessage hands calls to JSMessageHandler on the main thread. Set url
 * to the loaded page beforehand, since the domain check and the theme choice both read it on every
 * call.
 */
package com.lorvavik.jx.module.base.ui.util

import android.os.Build
import android.util.Log
import android.webkit.JavascriptInterface
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.UrlDomainUtil
import com.lorvavik.jx.lib.widget.BaseWebView
import com.lorvavik.jx.module.account.data.OKUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class JSInterface {

    internal var url:String? = null

    private val TAG = "JSInterface"
    private val JS_OBJ = "okay"

    private val supportLightV2Theme:Boolean
        get() {
            return url?.run {
                lightV2ThemeUrls.forEach {
                    if (contains(it, true)){
                        return true
                    }
                }
                return false
            }?: false
        }

    private val lightV2ThemeUrls = arrayOf(
            "pages/kdatadetail",
            "pages/klearned"
    )

    /**
     * A fresh JSON string is built on each call, so later changes to url are reflected.
     */
    internal fun provideJsonToJS(): String {
        return JSONObject().apply {
            put("vs", Build.VERSION.RELEASE)
            put("vc", U.getApkVersionCode())
            put("vn", U.getApkVersionName())
            put("os", "Android")
            // the user's id and session only for pages of the app's own domains
            if (UrlDomainUtil.isSelectDomainName(url)) {
                put("uid", OKUser.uid)
                put("token", OKUser.token)
            }

            if (supportLightV2Theme){
                if (U.isDebugAPK()){Log.i(TAG, "支持light_v2主题：$supportLightV2Theme，url：$url")}
                put("theme", "light_v2")
            }
        }.toString()
    }

    fun bindWebView(view: BaseWebView) {
        view.addJavascriptInterface(object {

            @JavascriptInterface
            fun getJsonData(): String {
                return provideJsonToJS()
            }

            @JavascriptInterface
            fun sendMessage(msgID: Int, str1: String, str2: String) {
                // Bridge calls usually arrive on a WebView background thread, so handling always
                // runs on the main thread, inline when already there.
                if (U.isInMainThread()) {
                    JSMessageHandler.handleMsgFromJS(view, msgID, str1, str2)
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        JSMessageHandler.handleMsgFromJS(view, msgID, str1, str2)
                    }
                }
            }

        }, JS_OBJ)
    }

}
