/*
 * A web view that appends a marker to its user agent, writes cookies into both the platform cookie
 * store and the Tencent X5 cookie store, and on teardown loads a blank asset page. After a short
 * delay, syncCookie passes its request id to each listener in onSyncCookiesSuccess. loadUrl(url,
 * requestId) sends that same id as a request header. onDestroy and isEmptyUrl share the blank
 * asset URL, so isEmptyUrl reports whether the view has been torn down.
 */
package com.lorvavik.jx.module.student.space.base

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.lorvavik.jx.lib.widget.BaseWebView

class SpaceWebView: BaseWebView {

    /**
     * Listeners run in list order after every syncCookie call; nothing here removes them, so each
     * added listener fires on every later sync.
     */
    var onSyncCookiesSuccess: ArrayList<(requestId: String) -> Unit> = ArrayList(2)

    constructor(context: Context): super(context) {
        settings.apply {
            // Both constructors make the same call, so the suffix is present however the view is
            // created.
            setUserAgent("$userAgentString; Android/com.lorvavik.education")
        }
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        settings.apply {
            setUserAgent("$userAgentString; Android/com.lorvavik.education")
        }
    }

    fun onCreate() {
        resumeTimers()
    }

    fun loadUrl(url: String, requestId: String) {
        // The request id is sent as a header named requestId on this one load only.
        loadUrl(url, mapOf("requestId" to requestId))
    }

    fun syncCookie(url: String, cookies: List<String>, requestId: String) {
        CookieSyncManager.createInstance(context)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookies.forEach { cookie ->
            cookieManager.setCookie(url, cookie)
        }

        // Before Lollipop the cookie store is persisted through CookieSyncManager.sync; later
        // versions use CookieManager.flush instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync()
        } else {
            cookieManager.flush()
        }

        syncX5Cookie(url, cookies)

        Log.i("syncCookie", "" + CookieManager.getInstance().getCookie(url))
        // Posted through the view's handler, so listeners run 100 ms after the flushes are issued
        // and not inside this call.
        postDelayed({
            onSyncCookiesSuccess.forEach {
                it(requestId)
            }
        }, 100)
    }

    private fun syncX5Cookie(url: String, cookies: List<String>) {
        //同步x5 cookie
        val x5CookieManager = com.tencent.smtt.sdk.CookieManager.getInstance()
        x5CookieManager.setAcceptCookie(true)
        cookies.forEach { cookie ->
            x5CookieManager.setCookie(url, cookie)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(context)
            com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync()
        } else {
            x5CookieManager.flush()
        }
    }

    fun clearCookie() {
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
        } else {
            cookieManager.removeSessionCookies {
                Log.i("clearCookie cookies","removeSessionCookies:$it")
            }
            cookieManager.removeAllCookies {
                Log.i("clearCookie cookies","removeAllCookies:$it")
            }
        }

        //清空x5 cookie
        val x5CookieManager = com.tencent.smtt.sdk.CookieManager.getInstance()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            x5CookieManager.removeAllCookie()
            x5CookieManager.removeSessionCookie()
        } else {
            x5CookieManager.removeSessionCookies { b ->
                Log.e("clearCookie x5cookies","removeSessionCookies:$b")
            }
            x5CookieManager.removeAllCookies { b ->
                Log.e("clearCookie x5cookies","removeAllCookies:$b")
            }
        }
    }

    fun onDestroy() {
        // Clearing history and cache first, then loading the blank asset page, leaves the view on
        // a URL that isEmptyUrl recognises.
        clearHistory()
        clearCache(true)
        loadUrl("file:///android_asset/empty.html")
        freeMemory()
        pauseTimers()
    }

    fun isEmptyUrl(): Boolean {
        return "file:///android_asset/empty.html" == url
    }

}
