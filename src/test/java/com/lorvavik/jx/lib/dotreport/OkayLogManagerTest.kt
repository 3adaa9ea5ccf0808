/*
 * Sets up OkayLogManager against the test point server with fixed token and uid providers and a
 * common-event supplier. The test then waits for a logged event tagged page-1 and checks its
 * envelope and log body. The test posts no event itself: it waits for one the manager sends after
 * setup, which the supplier fills in.
 */
package com.lorvavik.jx.lib.dotreport

import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.module.base.values.OkayUrls
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.Backend
import server.PointApi
import server.waitFor

@RunWith(RobolectricTestRunner::class)
class OkayLogManagerTest {

    @Test
    fun eventReachesThePointHostWithUserAndCommonParams() {
        // Read only to create the backend before the manager is given its host.
        Backend.server
        val app = RuntimeEnvironment.getApplication()
        GlobalApplication.setApplication(app)
        OkayLogManager.init(app, OkayUrls.pointHost, "okayplus")
        OkayLogManager.setTokenProvider { "tk" }
        OkayLogManager.setUidProvider { "42" }
        OkayLogManager.addCommonEvent(object : OkayLogManager.SupplyInfoInterface {
            override fun supply(clickInfo: OkayLogInfo.ClickInfo, screenInfo: OkayLogInfo.ScreenInfo) {
                clickInfo.e_key = OkayLogConstants.e_page_appear_point
                screenInfo.tag = "page-1"
            }
        })
        var event: PointApi.Event? = null
        waitFor { PointApi.events().any { it.log.getJSONObject("screen_info")["tag"] == "page-1" } }
        event = PointApi.events().find { it.log.getJSONObject("screen_info")["tag"] == "page-1" }
        val log = event!!.log
        assertEquals(listOf("okayplus", "tk", "42"), listOf(event!!.appName, event!!.token, event!!.uid))
        // The supplier set e_key to e_page_appear_point, whose value the test expects to be e_p_s;
        // user_info.system_id comes from the uid provider.
        assertEquals("e_p_s", log.getJSONObject("click_info")["e_key"])
        assertEquals("42", log.getJSONObject("user_info")["system_id"])
        assertEquals(listOf(4, "Android"), listOf(log["log_type"], log.getJSONObject("device_info")["os"]))
    }
}
