/*
 * Builds a web view that, in either constructor, appends an app marker to the default user agent
 * and binds a JSInterface to itself. When each page starts loading, it hands that page's URL to
 * the interface, logging it first in debug builds.
 */
package com.lorvavik.jx.module.base.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.widget.BaseWebView
import com.lorvavik.jx.module.base.ui.util.JSInterface

class OkayWebView : BaseWebView {

    private val jsInterface = JSInterface()

    constructor(context: Context) : super(context) {
        val ws = settings
        ws.setUserAgent("${ws.userAgentString}; Android/com.lorvavik.education")
        jsInterface.bindWebView(this)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        val ws = settings
        ws.setUserAgent("${ws.userAgentString}; Android/com.lorvavik.education")
        jsInterface.bindWebView(this)
    }

    override fun onPageStartedLoad(url: String) {
        super.onPageStartedLoad(url)
        if (U.isDebugAPK()){
            Log.i("OkayWebView", "onPageStartedLoad -> $url")
        }
        // Overwritten on every page start, so the interface holds the most recently started URL,
        // not necessarily one that finished loading.
        jsInterface.url = url
    }

}
