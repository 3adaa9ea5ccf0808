/*
 * Provides an abstract X5 WebView base that turns on scripting, file, storage and zoom settings
 * and routes page events to public listener lists. Both constructors apply the same settings and
 * install the same chrome and view clients. These clients forward titles, progress, errors, page
 * finishes and scroll offsets to every registered lambda in insertion order. Page file-chooser
 * requests go to a WebViewChoosePictureImpl, created on first use for the hosting activity.
 * Subclasses can react to page starts through onPageStartedLoad, call page JavaScript with exeJS
 * and fade views with scrolling through bindViewAlphaOnVerticalScroll; destroy also releases the
 * chooser helper.
 */
package com.lorvavik.jx.lib.widget

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.lorvavik.jx.lib.baseutil.ext.getAttachedActivity
import com.lorvavik.jx.lib.widget.utils.WebViewChoosePictureImpl
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

abstract class BaseWebView : WebView {

    companion object {
        /**
         * Local asset page URL kept as a constant; nothing in this class loads it.
         */
        const val url_empty = "file:///android_asset/empty.html"
    }

    /**
     * Created on the first file-chooser request with the activity attached at that time, then
     * reused for later requests.
     */
    internal var webViewChoosePictureImpl: WebViewChoosePictureImpl? = null

    /**
     * Listener lists are plain ArrayLists read through their properties at each callback. The
     * first four are var, so assigning a new list drops every earlier registration.
     */
    var onReceiveTitleListeners: ArrayList<((String) -> Unit)> = ArrayList(2)
    var onLoadingProgressListeners: ArrayList<((Int) -> Unit)> = ArrayList(2)
    var onReceiveErrorListeners: ArrayList<(() -> Unit)> = ArrayList(2)
    var onPageFinishedListeners: ArrayList<(() -> Unit)> = ArrayList(2)
    /**
     * Receives the new horizontal and vertical offsets from onScrollChanged; being val, this list
     * can only be added to or cleared.
     */
    val onPageScrollListeners: ArrayList<((scrollX: Int, scrollY: Int) -> Unit)> = ArrayList(2)

    /**
     * Programmatic constructor whose body repeats the attribute constructor's, so any change to
     * settings or clients must be made in both.
     */
    constructor(context: Context) : super(context) {
        settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(true)
            useWideViewPort = true
            setSupportMultipleWindows(true)
            setAppCacheEnabled(true)
            domStorageEnabled = true
            setGeolocationEnabled(true)
            setAppCacheMaxSize(Long.MAX_VALUE)
            databaseEnabled = true
            // LOAD_NO_CACHE makes page loads bypass cached responses, even though the app cache
            // above is enabled with an unlimited size.
            cacheMode = WebSettings.LOAD_NO_CACHE
            allowContentAccess = true
        }

        webChromeClient = object : WebChromeClient() {
            // Older chooser hook for a single file. With an attached activity the request goes to
            // the shared helper; without one the page is answered with null right away.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
                this@BaseWebView.getAttachedActivity()?.let {
                    if (webViewChoosePictureImpl == null)
                        webViewChoosePictureImpl = WebViewChoosePictureImpl(it)
                    webViewChoosePictureImpl?.openFileChooser(uploadMsg)
                } ?: run {
                    uploadMsg.onReceiveValue(null)
                }
            }

            // Returning true tells the web view the chooser is handled and valueCallback will be
            // answered later. With no activity it returns false and leaves valueCallback
            // untouched.
            override fun onShowFileChooser(
                webView: WebView, valueCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: WebChromeClient.FileChooserParams
            ): Boolean {
                val activity = this@BaseWebView.getAttachedActivity()
                if (activity != null) {
                    if (webViewChoosePictureImpl == null)
                        webViewChoosePictureImpl = WebViewChoosePictureImpl(activity)
                    webViewChoosePictureImpl?.onShowPictureChooser(valueCallback)
                }
                return activity != null
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                onReceiveTitleListeners.forEach { f ->
                    f(title)
                }
            }

            // Progress values are forwarded unchanged in the range the engine reports, so
            // listeners can see the same value more than once.
            override fun onProgressChanged(l: WebView?, progress: Int) {
                super.onProgressChanged(l, progress)
                onLoadingProgressListeners.forEach { f ->
                    f(progress)
                }
            }
        }

        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                webResourceRequest: WebResourceRequest
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, webResourceRequest)
            }

            // Returning false lets the web view load every string URL itself instead of passing it
            // elsewhere.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            // Error listeners get no arguments, so errorCode, description and failingUrl are not
            // passed on.
            override fun onReceivedError(
                webView: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(webView, errorCode, description, failingUrl)
                onReceiveErrorListeners.forEach { f -> f() }
            }

            // Page starts have no listener list; only the onPageStartedLoad hook sees them, and it
            // runs before the superclass call.
            override fun onPageStarted(webView: WebView?, url: String, favicon: Bitmap?) {
                onPageStartedLoad(url)
                super.onPageStarted(webView, url, favicon)
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                onPageFinishedListeners.forEach { it() }
            }
        }

    }

    /**
     * Layout-inflation constructor with the same settings and clients as the single-argument one.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(true)
            useWideViewPort = true
            setSupportMultipleWindows(true)
            setAppCacheEnabled(true)
            domStorageEnabled = true
            setGeolocationEnabled(true)
            setAppCacheMaxSize(Long.MAX_VALUE)
            databaseEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            allowContentAccess = true
        }

        webChromeClient = object : WebChromeClient() {

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
                this@BaseWebView.getAttachedActivity()?.let {
                    if (webViewChoosePictureImpl == null)
                        webViewChoosePictureImpl = WebViewChoosePictureImpl(it)
                    webViewChoosePictureImpl?.openFileChooser(uploadMsg)
                } ?: run {
                    uploadMsg.onReceiveValue(null)
                }
            }

            override fun onShowFileChooser(
                webView: WebView, valueCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: WebChromeClient.FileChooserParams
            ): Boolean {
                val activity = this@BaseWebView.getAttachedActivity()
                if (activity != null) {
                    if (webViewChoosePictureImpl == null)
                        webViewChoosePictureImpl = WebViewChoosePictureImpl(activity)
                    webViewChoosePictureImpl?.onShowPictureChooser(valueCallback)
                }
                return activity != null
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                onReceiveTitleListeners.forEach { f ->
                    f(title)
                }
            }

            override fun onProgressChanged(l: WebView?, progress: Int) {
                super.onProgressChanged(l, progress)
                onLoadingProgressListeners.forEach { f ->
                    f(progress)
                }
            }
        }

        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                webResourceRequest: WebResourceRequest
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, webResourceRequest)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            override fun onReceivedError(
                webView: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(webView, errorCode, description, failingUrl)
                onReceiveErrorListeners.forEach { f -> f() }
            }

            override fun onPageStarted(webView: WebView?, url: String, favicon: Bitmap?) {
                onPageStartedLoad(url)
                super.onPageStarted(webView, url, favicon)
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                onPageFinishedListeners.forEach { it() }
            }
        }

    }

    /**
     * Passes only the new left and top offsets to scroll listeners, after the superclass has
     * handled the change.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onPageScrollListeners.forEach { f ->
            kotlin.run {
                f(l, t)
            }
        }
    }

    /**
     * Empty by default; subclasses override it to see each URL as it starts loading.
     */
    open fun onPageStartedLoad(url: String) {}

    /**
     * Joins params with commas and no quoting, so each element must already be a JavaScript
     * expression. For example, func "f" with params ["1", "'a'"] becomes javascript:f(1,'a').
     * result gets the engine's string form of the call's value, and the default ignores it.
     */
    fun exeJS(func: String, params: Array<String>, result: ((String) -> Unit) = {}) {
        val sb = StringBuilder()
        // With empty params the builder stays empty and the call becomes func().
        if (params.isNotEmpty())
            params.forEachIndexed { i: Int, s: String ->
                sb.append(s).append(if (i == params.size - 1) "" else ",")
            }
        evaluateJavascript("javascript:$func($sb)", object : ValueCallback<String> {
            override fun onReceiveValue(value: String) {
                result(value)
            }

        })
    }

    fun bindViewAlphaOnVerticalScroll(full: Int, vararg views: View) {
        // Alpha grows linearly with the vertical scroll, clamped to 0..1
        val getAlpha = fun(currentScrolled: Int): Float {
            // full is the scroll distance that reaches full opacity. With full 200, scrollY 50
            // gives 0.25, 300 clamps to 1 and a negative offset clamps to 0.
            var result = currentScrolled.toFloat() / full
            if (result > 1)
                result = 1f
            else if (result < 0)
                result = 0f
            return result
        }
        // Sets the views once for the current offset, so they match before the first scroll event.
        views.forEach {
            it.alpha = getAlpha(scrollY)
        }
        // The listener is never removed, and each call adds another one, so bound views follow the
        // scroll for the web view's lifetime.
        onPageScrollListeners.add { _: Int, t: Int ->
            views.forEach {
                it.alpha = getAlpha(t)
            }
        }
    }

    /**
     * The chooser helper is released after the web view itself is destroyed.
     */
    override fun destroy() {
        super.destroy()
        webViewChoosePictureImpl?.destroy()
    }
}
