package com.lorvavik.jx.module.student.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvavik.jx.lib.baseutil.CLICK_OBJ
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.clearMinimumInterval
import com.lorvavik.jx.lib.widget.common.input.SimpleClearAbleInput
import com.lorvavik.jx.module.account.data.OKAccountDataInterface
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.account.data.model.UserInfoStorage
import com.lorvavik.jx.module.base.modules.OkayHttpInitializer
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.R
import com.lorvavik.phone.im.api.manager.IMManager
import com.lorvavik.phone.im.core.ClientType
import com.lorvavik.phone.im.core.ParamProvider
import com.lorvavik.phone.im.core.Provider
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.AccountApi
import server.Backend
import server.BackendServer
import server.ImApi
import kotlin.random.Random

/** The account screens' wiring as the Application makes it, and the steps their tests share. */
object AccountKit {

    fun setUp() {
        // Starts the backend before any host is read.
        Backend.server
        val app = RuntimeEnvironment.getApplication()
        GlobalApplication.setApplication(app)
        OkayHttpInitializer // the HTTP client, the user's token and uid on requests, the session-end codes
        OKAccountDataInterface.offerHost { OkayUrls.baseHost }
        // The providers read OKUser on every call, so later sign-ins are seen; the uid is 0 while
        // none is stored.
        IMManager.init(app, ClientType.PHONE_STUDENT, ParamProvider(
            provide { OkayUrls.imMiddleHost }, provide { OKUser.uid?.toLong() ?: 0 }, provide { "小明" },
            provide { OKUser.token ?: "" }, provide { OkayUrls.imHost }, provide { "" }, ImApi.HISTORY, ImApi.READ))
        // Every test starts signed out.
        UserInfoStorage.delete()
        // the app-wide click throttle keeps its last time across tests, which may have idled the clock past this test's
        CLICK_OBJ.clearMinimumInterval("_C_L._")
    }

    private fun <T> provide(value: () -> T) = object : Provider<T> { override fun get() = value() }

    /**
     * "139" plus 8 digits (upper bound exclusive) makes an 11-digit number; random values keep
     * tests apart on a shared backend.
     */
    fun newPhone() = "139" + Random.nextInt(10_000_000, 99_999_999)

    /** a school's account (uid, password), bound to phone when one is given */
    fun newAccount(pwd: String, phone: String? = null): String =
        "${Random.nextInt(10_000_000, 99_999_999)}".also { AccountApi.addAccount(it, pwd, "小明", phone) }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** server.waitFor, saying what was awaited (done is asked until it holds, not after) */
    fun waitFor(what: String, done: () -> Boolean) {
        var held = false
        // runCatching swallows waitFor's own failure, so the assertion below names what was
        // awaited and shows the last toast. held keeps the last answer.
        runCatching { server.waitFor { done().also { held = it } } }
        assertTrue("$what (last toast: ${lastToast()})", held)
    }

    /**
     * Kept on the object, so the spacing also holds across tests.
     */
    private var lastTap = 0L

    /** a tap past the screens' double-tap guards (up to 1 s of the wall clock since the last tap) */
    fun tap(view: View) {
        // For a tap 300 ms after the last one, it sleeps 800 ms; 1100 leaves 100 ms over the 1 s
        // guard.
        Thread.sleep(maxOf(0, lastTap + 1100 - System.currentTimeMillis()))
        // A disabled view fails the test here instead of tapping.
        assertTrue("$view enabled", view.isEnabled)
        view.performClick()
        lastTap = System.currentTimeMillis()
        idle()
    }

    fun tapText(activity: Activity, text: String) = tap(findText(activity.window.decorView, text)!!)

    /** the first TextView showing text in view's tree */
    fun findText(view: View, text: String): View? = if (view is TextView && view.text == text) view else
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findText(group.getChildAt(it), text) } }

    /** types phone on a page with phoneInput and codeInput and sends a code; the code texted */
    fun sendCode(page: Activity, phone: String): String {
        page.findViewById<SimpleClearAbleInput>(R.id.phoneInput).input.setText(phone)
        tap(page.findViewById(R.id.sendBtn))
        // Waits for the send to be confirmed before looking for the SMS.
        waitFor("code sent") { lastToast() == "验证码发送成功" }
        return smsCode(phone)
    }

    /** the code of the last SMS to phone */
    fun smsCode(phone: String): String {
        waitFor("an SMS to $phone") { BackendServer.lastSms(phone) != null }
        // The first run of four digits in the SMS; it fails if there is none.
        return Regex("\\d{4}").find(BackendServer.lastSms(phone)!!)!!.value
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** the next activity the app starts, waiting for the HTTP answer that starts it */
    fun nextStarted(): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: Intent? = null
        // Polls because the start follows an asynchronous HTTP answer.
        waitFor("an activity started") { next = app.nextStartedActivity; next != null }
        return next!!
    }
}

/** A test of the account screens: the app's wiring before, the chat connection of a login closed after. */
abstract class AccountScreenTest {
    @Before
    fun setUpAccount() = AccountKit.setUp()

    /**
     * Disconnects after each test so one test's chat login does not carry into the next.
     */
    @After
    fun closeChat() = IMManager.disConnect()
}
