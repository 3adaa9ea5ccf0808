package com.lorvavik.jx.module.student

import android.content.Intent
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.lorvavik.jx.lib.jpush.OKayPush
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.phone.bridge.BridgeSDKInterface
import com.lorvavik.jx.module.base.ui.ext.StudentMainActivityExtra
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.service.AIServiceFragment
import com.lorvavik.jx.module.student.login.AccountKit.nextStarted
import com.lorvavik.jx.module.student.obser.MagicMirrorMainFragment
import com.lorvavik.jx.module.student.obser.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.BackendServer
import server.PushApi
import server.waitFor
import com.lorvavik.jx.lib.widget.R as WR

@RunWith(RobolectricTestRunner::class)
class StudentMainTest : StudentScreenTest() {

    /** student-1: the tabs switch magic mirror / AI service / Mine; a non-member is offered membership, then a password login with no phone is asked to bind one */
    @Test
    fun tabsMembershipAndBindPrompt() {
        signedInStudent()
        val app = RuntimeEnvironment.getApplication()
        BridgeSDKInterface.init(app) // as ProjectApplication does
        // Push is initialised and pointed at its host before the main screen starts, since the
        // screen reports a push session on start.
        JPushInterface.init(app)
        OKayPush.setPushServerHost { OkayUrls.pushMessageHost }
        // needRefreshToken false keeps the signed-in token as it is. The bind prompt below follows
        // from loginType 1 together with no phone on file.
        val extra = StudentMainActivityExtra().apply { loginType = 1; needRefreshToken = false }
        val intent = Intent(app, StudentMainActivity::class.java).putExtra("key_extra___", extra)
        val main = buildActivity(StudentMainActivity::class.java, intent).setup().get()
        // single() fails unless exactly one tab fragment is visible.
        fun shown() = main.supportFragmentManager.fragments.single { it.isVisible }
        assertTrue(shown() is MagicMirrorMainFragment)
        tap(main.getTabViewByKey("service")!!)
        assertTrue(shown() is AIServiceFragment)
        tap(main.getTabViewByKey("mine")!!)
        assertTrue(shown() is StudentMineFragment)
        tap(main.getTabViewByKey("magic")!!)
        assertTrue(shown() is MagicMirrorMainFragment)

        // "not a member": the membership offer, then the bind-phone prompt
        waitFor { ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(WR.id.st_title)?.text == "绑定手机号" } }
        // The membership offer is the dialog that has an st_center view.
        assertTrue(ShadowDialog.getShownDialogs().any { it.findViewById<android.view.View>(WR.id.st_center) != null })
        val bind = ShadowDialog.getShownDialogs().single { it.findViewById<TextView>(WR.id.st_title)?.text == "绑定手机号" }
        // st_right confirms the prompt and opens phone binding.
        tap(bind.findViewById(WR.id.st_right))
        assertEquals(OkayActivityRoute.PhoneBindActivity.action, nextStarted().action)
    }

    /** student-1: a signed-in start (the splash's extra: the token is refreshed) stays signed in while the main screen's first requests, sent with the old token, are answered */
    @Test
    fun signedInStartRefreshesTokenAndStaysSignedIn() {
        val uid = signedInStudent()
        val app = RuntimeEnvironment.getApplication()
        BridgeSDKInterface.init(app)
        JPushInterface.init(app)
        OKayPush.setPushServerHost { OkayUrls.pushMessageHost }
        // A default extra, as the splash sends, which leaves the token refresh on.
        val intent = Intent(app, StudentMainActivity::class.java).putExtra("key_extra___", StudentMainActivityExtra())
        buildActivity(StudentMainActivity::class.java, intent).setup()
        // the refresh, the push session report and the membership check answered (a non-member is offered membership)
        waitFor {
            // Logging out ends the wait early, so the isLogin check below reports it instead of a
            // timeout. A token other than "tk<uid>" means the refresh has landed.
            !OKUser.isLogin() || OKUser.token != "tk$uid" && PushApi.sessions(uid).containsValue(1)
                    && ShadowDialog.getShownDialogs().any { it.findViewById<android.view.View>(WR.id.st_center) != null }
        }
        // Lets work still queued after the condition finish before checking.
        settle()
        assertTrue(OKUser.isLogin())
        assertEquals(uid, OKUser.uid)
        assertTrue(BackendServer.signedIn(uid, "tk$uid")) // the token the first requests carried: the session's until it ends
        // Drains every started intent; the sequence stops at the first null.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.action }.toList()
        // A forced sign-out would open phone login.
        assertFalse(OkayActivityRoute.PhoneLoginActivity.action in started)
    }
}
