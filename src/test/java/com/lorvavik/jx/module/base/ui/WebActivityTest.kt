/*
 * Robolectric tests that open WebActivity through ActRouteUtil, build it from the intent the route
 * queued on the application's shadow, and then check the shadow of its inner WebView. The first
 * test reaches the JavaScript interface registered as "okay" by reflection. It checks the JSON
 * that interface returns and the messages it accepts. The second test recreates the activity and
 * checks that it stays open on its URL.
 */
package com.lorvavik.jx.module.base.ui

import android.webkit.WebView
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.module.account.data.bean.TokenUidResp
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import com.lorvavik.jx.module.base.R
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.base.widget.OkayWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    /** the page reads the user's data through window.okay and asks for another page and to close */
    @Test
    fun pageGetsJsonDataAndSendsMessages() {
        val app = RuntimeEnvironment.getApplication()
        // The value is read and discarded, so only the object's initialization has an effect here.
        Backend.server
        GlobalApplication.setApplication(app)
        // Stores the token and uid that getJsonData is later expected to return.
        UserInfoStorage.save(TokenUidResp().apply { data = TokenUidResp.Data().apply { token = "tk5"; uid = "501" } })
        val url = OkayUrls.h5Host + "plusapi/pages/klearned"
        ActRouteUtil.launchWebActivity(url, "学过")
        // nextStartedActivity takes the intent that launchWebActivity queued, so the activity gets
        // exactly the extras the route put in.
        val activity = Robolectric.buildActivity(WebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val inner = activity.findViewById<OkayWebView>(R.id.webView).view as WebView
        val web = shadowOf(inner)
        assertEquals(url, web.lastLoadedUrl)
        // The client is told the page URL by hand; what getJsonData returns depends on that URL,
        // as the other-domain check below shows.
        web.webViewClient.onPageStarted(inner, url, null)

        val okay = web.getJavascriptInterface("okay")
        // Matches by name only; isAccessible lets invoke reach the method whatever its declared
        // visibility.
        fun call(name: String, vararg args: Any): Any? =
            okay.javaClass.methods.first { it.name == name }.apply { isAccessible = true }.invoke(okay, *args)
        val data = JSONObject(call("getJsonData") as String)
        assertEquals("501", data.getString("uid"))
        assertEquals("tk5", data.getString("token"))
        assertEquals("light_v2", data.getString("theme"))
        assertTrue(inner.settings.userAgentString.endsWith("; Android/com.lorvavik.education"))
        // a page of another domain gets no user id or session
        web.webViewClient.onPageStarted(inner, "https://other.example/p", null)
        assertFalse(JSONObject(call("getJsonData") as String).has("token"))

        // Message 3002 with a URL asks for another page; the started intent carries that URL in
        // the __web_load_url extra.
        call("sendMessage", 3002, OkayUrls.h5Host + "plusapi/pages/useragreement?config_sign=USER_PROTOCOL", "")
        assertEquals(OkayUrls.h5Host + "plusapi/pages/useragreement?config_sign=USER_PROTOCOL",
            shadowOf(app).nextStartedActivity.getStringExtra("__web_load_url"))
        // Message 4003 with empty arguments asks the page to close, which shows as the activity
        // finishing.
        call("sendMessage", 4003, "", "")
        assertTrue(activity.isFinishing)
    }

    /** a page recreated, as on rotation, stays open on its url */
    @Test
    fun recreatedPageStaysOpen() {
        val app = RuntimeEnvironment.getApplication()
        Backend.server
        GlobalApplication.setApplication(app)
        val url = OkayUrls.h5Host + "plusapi/pages/klearned"
        ActRouteUtil.launchWebActivity(url, "学过")
        val controller = Robolectric.buildActivity(WebActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // recreate runs the destroy and create cycle with saved state, as a rotation does.
        controller.recreate()
        assertFalse(controller.get().isFinishing)
        val inner = controller.get().findViewById<OkayWebView>(R.id.webView).view as WebView
        assertEquals(url, shadowOf(inner).lastLoadedUrl)
    }
}
