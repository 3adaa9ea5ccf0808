/*
 * Drives SplashActivity through the privacy consent flow against the test backend. setUp starts
 * the backend, runs InitializationInstructor.initFirst and initialises HTTP. It also deletes any
 * stored user, so each test begins signed out. The helpers find dialog buttons by text in the
 * latest dialog's decor view, and they move the main looper two seconds ahead, past the splash's
 * wait. Consent state is read back from PrivacyProtocolStorage. The page the splash opens is read
 * through nextStarted.
 */
package com.lorvavik.jx.module.base.ui

import android.os.Looper
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.initialization.InitializationInstructor
import com.lorvavik.jx.lib.http.core.HttpClient
import com.lorvavik.jx.lib.http.core.HttpClientInitConfig
import com.lorvavik.jx.module.account.data.bean.TokenUidResp
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import com.lorvavik.jx.module.base.agreement.PrivacyProtocolStorage
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.student.login.AccountKit.findText
import com.lorvavik.jx.module.student.login.AccountKit.nextStarted
import com.lorvavik.jx.module.student.login.AccountKit.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Backend
import server.StartApi
import server.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun setUp() {
        Backend.server
        val app = RuntimeEnvironment.getApplication()
        GlobalApplication.setApplication(app)
        InitializationInstructor.initFirst(app)
        HttpClient.initClient(HttpClientInitConfig())
        // With no user stored, a consented start goes to login rather than to the main page.
        UserInfoStorage.delete()
    }

    private fun start() = buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Only the most recently shown dialog is searched, so text that sits only in an earlier dialog
     * isn't found.
     */
    private fun dialogText(text: String) = findText(ShadowDialog.getLatestDialog().window!!.decorView, text)

    /** the splash's wait before it opens the next page */
    private fun waitOut() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** base-2: agreeing stores the consent, lets the SDKs start and opens the login; logged in, the next start opens the main page */
    @Test
    fun consentOpensLoginThenMainPageWhenLoggedIn() {
        val splash = start()
        // Consent and the init authorisation are recorded right at the tap, before the splash's
        // wait runs out.
        tap(dialogText("同意")!!)
        assertFalse(PrivacyProtocolStorage.needUserAgreePrivacyProtocol())
        assertTrue(InitializationInstructor.isAuth)
        waitOut()
        assertEquals(OkayActivityRoute.PhoneLoginActivity.action, nextStarted().action)
        assertTrue(splash.isFinishing)
        // The protocol version is stored once a backend answer arrives, so the test polls for it.
        waitFor { PrivacyProtocolStorage.getPrivacyProtocolVersion() != null }

        UserInfoStorage.save(TokenUidResp().apply { data = TokenUidResp.Data().apply { token = "tk-s"; uid = "s1" } })
        // The dialog count taken before the second start shows that no consent dialog opens once
        // consent is stored.
        val shown = ShadowDialog.getShownDialogs().size
        start()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        waitOut()
        assertEquals(OkayActivityRoute.StudentMainActivity.action, nextStarted().action)
    }

    /** base-2: without consent the privacy dialog stays up; disagreeing ends the app's start */
    @Test
    fun disagreeFinishes() {
        val splash = start()
        assertTrue(dialogText("用户协议与隐私政策") != null)
        tap(dialogText("不同意")!!)
        assertTrue(splash.isFinishing)
        assertTrue(PrivacyProtocolStorage.needUserAgreePrivacyProtocol())
        waitOut()
        // Even past the splash's wait, nothing is started after a refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    /** base-2: a newer protocol is asked for at the next start; declining it asks a second time, which can end the start */
    @Test
    fun newerProtocolAsksAgainAndDecliningConfirmsTwice() {
        start()
        tap(dialogText("同意")!!)
        waitOut()
        waitFor { PrivacyProtocolStorage.getPrivacyProtocolVersion() != null }
        // The start after publishing fetches the update and records status 1, which makes consent
        // required again; the prompt itself is checked at the start after that.
        StartApi.publish("SEPARATE_CONFIRM_PROTOCOL", "协议更新", "<p>隐私政策已更新</p>")
        start()
        waitOut()
        waitFor { PrivacyProtocolStorage.getPrivacyProtocolUpdateStatus() == "1" }
        assertTrue(PrivacyProtocolStorage.needUserAgreePrivacyProtocol())

        val splash = start()
        assertTrue(dialogText("协议更新提示") != null)
        // Declining the update opens a second confirmation instead of ending the start; only its
        // exit button ends it.
        tap(dialogText("不同意")!!)
        assertTrue(dialogText("我再想想") != null)
        tap(dialogText("不同意并退出")!!)
        // After the second refusal the splash finishes and consent stays required.
        assertTrue(splash.isFinishing)
        assertTrue(PrivacyProtocolStorage.needUserAgreePrivacyProtocol())
    }
}
