/*
 * Checks that push events and registration in OKayPush reach the right places. The first test
 * sends the push SDK's delivery broadcasts and records which callbacks of a temporary handler
 * fire. The second registers the SDK's id with the push host and reports login and logout for one
 * user. The handler is global, so the first test puts back the one it found. setUp reads
 * Backend.server without using the value, so that property is initialized before any test.
 */
package com.lorvavik.jx.lib.jpush

import android.os.Looper
import cn.jpush.android.api.JPushDelivery
import cn.jpush.android.api.JPushInterface
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.http.OkayHttp
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import com.lorvavik.jx.module.base.values.OkayUrls
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.BackendServer
import server.PushApi
import server.waitFor

@RunWith(RobolectricTestRunner::class)
class OKayPushTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.server
        GlobalApplication.setApplication(app)
    }

    /** the SDK's broadcast reaches OkayPushReceiver (manifest) and, wrapped, the app's handler */
    @Test
    fun pushBroadcastReachesTheRegisteredHandler() {
        val got = mutableListOf<String>()
        // Kept so the shared handler can be restored after the test; other tests expect the app's
        // own handler.
        val appHandler = OKayPush.pushEventHandle
        OKayPush.handlePushEvent(object : PushEventHandle {
            override fun onMessage(data: PushMessageBean) { got += "message ${data.title} ${data.extras}" }
            override fun onNotifyArrived(data: PushNotificationBean) { got += "arrived ${data.msgId}" }
            override fun onNotifyDismiss(data: PushNotificationBean) { got += "dismiss ${data.msgId}" }
            override fun onNotifyOpen(data: PushNotificationBean) { got += "open ${data.msgId} ${data.title} ${data.content} ${data.extras}" }
        })
        // Only an opened notification and one message are sent, so the arrived and dismiss
        // callbacks are never expected in the result.
        JPushDelivery.sendNotification(app, JPushDelivery.KIND_NOTIFICATION_OPENED, "m1", 7, "t", "c", """{"type":1001}""")
        JPushDelivery.sendMessage(app, "hi", "body", "{}")
        // The broadcasts are delivered through the main looper; without idling it, got would still
        // be empty.
        shadowOf(Looper.getMainLooper()).idle()
        OKayPush.pushEventHandle = appHandler // the app's handler (PushInitializer, set once) for the tests after
        // The order is the send order: the open entry first, then the message with its title and
        // extras.
        assertEquals(listOf("""open m1 t c {"type":1001}""", "message hi {}"), got)
    }

    /** the registration id goes to the push host under the user, then the session's login and logout */
    @Test
    fun reportsRegistrationIdAndSessionToThePushHost() {
        // The HTTP client is set up first, and the fake backend accepts token "tk" for user "77",
        // so the push calls can be signed with that user.
        HttpClient.initClient(HttpClientInitConfig())
        BackendServer.signIn("77", "tk")
        OkayHttp.offerUserInfo({ "tk" }, { "77" })
        JPushInterface.init(app)
        val id = JPushInterface.getRegistrationID(app)
        OKayPush.setPushServerHost { OkayUrls.pushMessageHost }
        OKayPush.registerJPushIDWithDeviceID()
        // Registration runs asynchronously, so waitFor polls until the fake push host lists the id
        // under user "77".
        waitFor { id in PushApi.registrations("77") }
        OKayPush.reportPushSessionStatus(true, "77", "tk")
        // A login report stores status 1 for this registration id, and the logout below changes it
        // to 2.
        waitFor { PushApi.sessions("77")[id] == 1 }
        OKayPush.reportPushSessionStatus(false, "77", "tk")
        waitFor { PushApi.sessions("77")[id] == 2 }
    }

}
