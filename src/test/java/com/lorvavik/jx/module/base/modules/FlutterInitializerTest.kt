/*
 * Drives the Flutter method channel of ClassListActivity from the test side. FlutterInitializer
 * runs, launchClassList starts the page, and the activity is built from that intent. Dart calls
 * are then injected with receiveFromDart. One MethodChannel.Result collects every reply into one
 * list, whether it is a success value, an error code or notImplemented. Each call's effect is
 * checked before the next is sent.
 */
package com.lorvavik.jx.module.base.modules

import com.lorvavik.jx.module.base.flutter.ui.ClassListActivity
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.commonLogic.awaitLogoutReported
import com.lorvavik.jx.module.base.commonLogic.signedInWithPush
import com.lorvavik.jx.module.base.flutter.FlutterPageRoute
import com.lorvavik.jx.module.base.values.OkayUrls
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FlutterInitializerTest {

    /** a Flutter page's calls reach the app's handler: the base host is answered, logout ends the session, navigationPop closes the page */
    @Test
    fun flutterPageCallsAreHandled() {
        // Signed in with push set up, so logout has both a user to clear and a push session to
        // report.
        val app = signedInWithPush("1101", "tk11")
        FlutterInitializer.run {}
        FlutterPageRoute.launchClassList(null)
        // Built from the intent launchClassList started, so the page gets the same extras a real
        // launch would.
        val page = Robolectric.buildActivity(ClassListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val answers = ArrayList<Any?>()
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { answers.add(result) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { answers.add(errorCode) }
            override fun notImplemented() { answers.add("notImplemented") }
        }

        page.channel.receiveFromDart(MethodCall("getBaseUrl", null), result)
        // single() requires this to be the only reply so far; the reply is a map whose baseUrl is
        // the app's base host.
        assertEquals(OkayUrls.baseHost, (answers.single() as Map<*, *>)["baseUrl"])

        // The call's argument is the message the toast must show.
        page.channel.receiveFromDart(MethodCall("logout", "登录已失效"), result)
        assertFalse(OKUser.isLogin())
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast())
        assertEquals("com.lorvavik.jx.module.student.login.PhoneLoginActivity",
            app.packageManager.resolveActivity(shadowOf(app).nextStartedActivity, 0)!!.activityInfo.name)
        // Waits for the push session to be reported out and for the report's in-flight mark to
        // clear before the next call.
        awaitLogoutReported("1101")

        page.channel.receiveFromDart(MethodCall("navigationPop", null), result)
        assertTrue(page.isFinishing)
    }
}
