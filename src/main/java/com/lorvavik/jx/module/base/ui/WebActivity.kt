/*
 * Shows one URL in a web view with an optional title bar, a menu button, pull-to-refresh and an
 * error page. onCreate reads the URL and an extra id from the intent and looks the extra up in
 * WebActivityExtras. If the URL is blank or no extra is found, the screen finishes before any view
 * is built. Otherwise the make methods wire the views, and only then does loading start. From that
 * point the web view's listener lists drive the screen: titles update the bar, errors swap in the
 * error page, and progress reveals the page and ends a pull refresh.
 */
package com.lorvavik.jx.module.base.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.baseutil.ext.visibilityGone
import com.lorvavik.jx.lib.baseutil.ext.visibilityShow
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.widget.common.CommonErrorLayout
import com.lorvavik.jx.lib.widget.common.OKTitleLayout
import com.lorvavik.jx.lib.widget.common.WebViewProgressBar
import com.lorvavik.jx.lib.widget.pullRefresh.OKRefreshLayout
import com.lorvavik.jx.module.base.R
import com.lorvavik.jx.module.base.ui.util.WebActivityExtra
import com.lorvavik.jx.module.base.ui.util.WebActivityExtras
import com.lorvavik.jx.module.base.widget.OkayWebView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

open class WebActivity : OkayBaseActivity() {

    private var url: String? = null
    /**
     * Every method after the check in onCreate reads this with !!, so none of them may run unless
     * that check passed.
     */
    private var extra: WebActivityExtra? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent.getStringExtra(key_url)
        // A missing id becomes an empty lookup key, and a null result finishes the screen on the
        // next line.
        extra = WebActivityExtras.get(intent.getStringExtra(key_extra_id) ?: "")
        if (url.isNullOrBlank() || extra == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_web)
        // The web view listeners are added here, before makeRefreshLayout adds its own progress
        // listener, and loadUrl runs only after all views are set up.
        makeWebView()
        makeErrorLayout()
        makeTitleLayout()
        makeRefreshLayout()
        findViewById<OkayWebView?>(R.id.webView)?.loadUrl(url)
    }

    private fun makeWebView() {
        findViewById<LinearLayout>(R.id.webContainer).visibility = View.VISIBLE
        // A page title replaces the preset title only while the bar is shown and the screen is not
        // finishing; blank titles are ignored.
        findViewById<OkayWebView>(R.id.webView).onReceiveTitleListeners.add { title ->
            if (!isFinishing && title.isNotBlank()) {
                if (!extra!!.hideTitleBar) {
                    findViewById<OKTitleLayout>(R.id.titleLayout).changeUI { it.setTitleString(title) }
                }
            }
        }
        findViewById<OkayWebView>(R.id.webView).onReceiveErrorListeners.add {
            showErrorPage()
        }
        // The retry path sets alpha to 0, so the page stays invisible until progress passes 80: a
        // progress of 81 reveals it, but 80 does not.
        findViewById<OkayWebView>(R.id.webView).onLoadingProgressListeners.add { progress ->
            if (progress > 80) {
                findViewById<OkayWebView?>(R.id.webView)?.alpha = 1f
            }
        }
        findViewById<WebViewProgressBar>(R.id.progressBar).bindWebView(findViewById(R.id.webView))
    }


    private fun makeErrorLayout() {
        findViewById<CommonErrorLayout>(R.id.errorLayout).visibility = View.GONE
        // With no network, only a toast is shown and the error page stays. Otherwise the web
        // layout returns, the view is hidden by alpha 0 until the progress listener shows it
        // again, and then it is resumed and reloaded.
        findViewById<CommonErrorLayout>(R.id.errorLayout).setRetryClickListener {
            if (!U.isNetworkAvailable()) {
                toastNetworkError()
            } else {
                showWebLayout()
                findViewById<OkayWebView>(R.id.webView).alpha = 0f
                findViewById<OkayWebView>(R.id.webView).onResume()
                findViewById<OkayWebView>(R.id.webView).reload()
            }
        }
    }

    private fun makeTitleLayout() {
        // Hiding the bar also sets the container's top margin to 0, so the page fills the space
        // the bar would take.
        if (extra!!.hideTitleBar) {
            findViewById<FrameLayout>(R.id.titleContainer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.webContainer).let {
                val params = it.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = 0
            }
        } else {
            findViewById<FrameLayout>(R.id.titleContainer).visibility = View.VISIBLE
            findViewById<OKTitleLayout>(R.id.titleLayout).changeUI {
                it.setShowBackArrow(true)
                it.setBackArrowPressed {
                    onBackPressed()
                }
                it.setTitleString(extra!!.titleStr)
            }
            // Any style other than 2 pushes the page down by the bar height. Style 2 keeps a zero
            // margin, so the page runs under the bar, and hands the bar height and the title view
            // to bindViewAlphaOnVerticalScroll.
            if (extra!!.titleBarStyle != 2) {
                findViewById<LinearLayout>(R.id.webContainer).let {
                    val params = it.layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = Constant.titleBarHeight
                }
                findViewById<OKTitleLayout>(R.id.titleLayout).titleTextView.setBackgroundColor(Color.WHITE)
            } else {
                findViewById<LinearLayout>(R.id.webContainer).let {
                    val params = it.layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = 0
                }
                findViewById<OKTitleLayout>(R.id.titleLayout).titleTextView.setBackgroundColor(Color.WHITE)
                findViewById<OkayWebView>(R.id.webView).bindViewAlphaOnVerticalScroll(Constant.titleBarHeight, findViewById<OKTitleLayout>(R.id.titleLayout).titleTextView)
            }
            if (extra!!.menu1Icon != null) {
                findViewById<ImageView>(R.id.menu1).setImageResource(extra!!.menu1Icon!!)
                findViewById<ImageView>(R.id.menu1).setOnClickListener {
                    // ignore clicks that come within 500 ms of the last handled one
                    val clickKey = "${"_x-X_x-X-x-X-xx_x-XX_x_".hashCode()}__C_L._"
                    // The last handled time is read back as a Long, and 0 is used when it is
                    // absent or not a Long, so the first click passes.
                    val lastClickTime = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(clickKey) as? Long ?: 0L
                    val now = System.currentTimeMillis()
                    // Example: if the last handled click was at 1000 ms, a click at 1400 gives 400
                    // and is dropped. A click at 1600 gives 600, so it is handled and 1600 is
                    // stored. Dropped clicks do not move the stored time.
                    if (now - lastClickTime > 500) {
                        extra!!.menu1Clicked?.invoke(findViewById(R.id.menu1), this@WebActivity)
                        "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(clickKey, now)
                    }
                }
            } else {
                // INVISIBLE keeps the menu's space in the bar, unlike GONE.
                findViewById<ImageView>(R.id.menu1).visibility = View.INVISIBLE
            }
        }
    }

    private fun makeRefreshLayout() {
        findViewById<OKRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        if (extra!!.enablePullRefresh) {
            findViewById<OKRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
            // This flag is captured by both lambdas below. It marks a reload started by the pull,
            // so an ordinary load reaching 80 does not call finishRefresh.
            var isLayoutRefreshing = false
            findViewById<OkayWebView>(R.id.webView).onLoadingProgressListeners.add { p ->
                if (p >= 80 && isLayoutRefreshing) {
                    findViewById<OKRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    isLayoutRefreshing = false
                }
            }
            findViewById<OKRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    findViewById<OkayWebView>(R.id.webView).reload()
                    isLayoutRefreshing = true
                }
            })
        } else {
            findViewById<OKRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        }
    }

    /**
     * On the error page the back arrow calls finish directly rather than onBackPressed. If the bar
     * was hidden, it is now shown with an empty title and no menu.
     */
    private fun showErrorPage() {
        findViewById<CommonErrorLayout>(R.id.errorLayout).visibilityShow()
        findViewById<LinearLayout>(R.id.webContainer).visibilityGone()
        if (this.extra!!.hideTitleBar) {
            findViewById<OKTitleLayout>(R.id.titleLayout).changeUI {
                it.setShowBackArrow(true)
                it.setBackArrowPressed {
                    finish()
                }
            }
            findViewById<OKTitleLayout>(R.id.titleLayout).titleTextView.text = ""
            findViewById<ImageView>(R.id.menu1).visibility = View.GONE
            findViewById<FrameLayout>(R.id.titleContainer).visibility = View.VISIBLE
        } else {
            findViewById<OKTitleLayout>(R.id.titleLayout).changeUI {
                it.setShowBackArrow(true)
                it.setBackArrowPressed {
                    finish()
                }
            }
            findViewById<ImageView>(R.id.menu1).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.titleContainer).visibility = View.VISIBLE
        }
    }

    /**
     * Undoes showErrorPage: the back arrow goes through onBackPressed again, and a bar that is
     * meant to be hidden is hidden again.
     */
    private fun showWebLayout() {
        findViewById<CommonErrorLayout>(R.id.errorLayout).visibilityGone()
        findViewById<LinearLayout>(R.id.webContainer).visibilityShow()
        if (extra!!.hideTitleBar) {
            findViewById<FrameLayout>(R.id.titleContainer).visibility = View.GONE
        } else {
            findViewById<OKTitleLayout>(R.id.titleLayout).changeUI {
                it.setShowBackArrow(true)
                it.setBackArrowPressed {
                    onBackPressed()
                }
            }
            findViewById<ImageView>(R.id.menu1).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.titleContainer).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<OkayWebView?>(R.id.webView)?.onResume()
        // The StringBuilder is empty, so the script call has no arguments; the result callback
        // ignores its value.
        findViewById<OkayWebView?>(R.id.webView)?.evaluateJavascript("javascript:appEnterForeground(${StringBuilder()})") { }
    }

    override fun onPause() {
        super.onPause()
        findViewById<OkayWebView?>(R.id.webView)?.onPause()
        findViewById<OkayWebView?>(R.id.webView)?.evaluateJavascript("javascript:appEnterBackground(${StringBuilder()})") { }
    }

    override fun onBackPressed() {
        // While the error page is showing, back leaves the screen instead of stepping back through
        // the web history.
        if (findViewById<CommonErrorLayout>(R.id.errorLayout).visibility == View.VISIBLE) {
            super.onBackPressed()
        } else if (findViewById<OkayWebView>(R.id.webView).canGoBack()) {
            findViewById<OkayWebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the stored extra once this screen is finishing, so a recreated screen still finds
        // it; an unset extra removes the empty key.
        val keepKey = extra?.id ?: ""
        if (isFinishing) {
            WebActivityExtras.remove(keepKey)
        }
        // The lookups here and in onResume and onPause are null-tolerant because onCreate may
        // finish before setContentView, which leaves no web view to find.
        findViewById<OkayWebView?>(R.id.webView)?.stopLoading()
        findViewById<OkayWebView?>(R.id.webView)?.destroy()
    }

    private object Constant {
        /**
         * This is computed once, on the first use of Constant, from 46 through U.dp2px.
         */
        val titleBarHeight = U.dp2px(46)
    }

    companion object {
        /**
         * These are the intent keys onCreate reads: one for the URL and one for the id of the
         * stored extra.
         */
        const val key_extra_id = "__wa_extra_id"
        const val key_url = "__web_load_url"
    }

}
