package com.valvoza.shop.webcore.core

import android.app.Activity
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import com.valvoza.shop.webcore.core.bridge.JsBridgeListener
import com.valvoza.shop.webcore.core.bridge.JsCallbackResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class ValvoZaWebTest {

    @Test
    fun pageGetsTokenAndTalksThroughTheBridge() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val parent = FrameLayout(activity)
        val url = "https://shop.example/live/1"
        val web = ValvoZaWeb.with(activity).setWebParent(parent, ViewGroup.LayoutParams(-1, -1))
            .useDefaultUI().useDefaultTopIndicator(0xFF3388FF.toInt()).buildWeb().loadUrl(url)
        val actions = mutableListOf<Pair<Int, String?>>()
        web.setJsBridgeListener(object : JsBridgeListener {
            override fun onJsInteract(action: Int, response: JsCallbackResponse) {
                actions += action to response.responseData
            }
        })
        // The WebView is the first child of the first view ValvoZaWeb added to parent; a change in
        // that layout breaks these casts.
        val webView = (parent.getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        val shadow = shadowOf(webView)
        assertEquals(url, shadow.lastLoadedUrl)

        web.sync(XEToken("key", "shop-token"))
        assertTrue(CookieManager.getInstance().getCookie(url).contains("xe_sdk_token=shop-token"))

        // the page's bridge script says it has messages, the app fetches the queue, the page answers
        val client = shadow.webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, "yy://__QUEUE_MESSAGE__/"))
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadow.lastLoadedUrl)
        // A JSON array whose data field is itself a JSON string, URL-encoded like a fetched queue;
        // action 2 with data "expired" must arrive as the pair (2, "expired").
        val queue = """[{"data":"{\"action\":2,\"data\":\"expired\"}","callbackId":"cb_1"}]"""
        client.shouldOverrideUrlLoading(webView, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8"))
        shadow.webChromeClient.onReceivedTitle(webView, "直播课")
        assertEquals(listOf(2 to "expired", ValvoZaWeb.ACTION_TITLE to "直播课"), actions)

        // the answer to the page waits until its page has loaded
        client.onPageFinished(webView, url)
        // The actual URL is passed as the assertion message to show what was loaded instead.
        assertTrue(shadow.lastLoadedUrl, shadow.lastLoadedUrl.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative("))
        assertTrue(shadow.lastLoadedUrl.contains("cb_1"))
    }
}
