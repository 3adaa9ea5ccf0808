/*
 * Robolectric tests for the student login flows: code sign-in, binding an unbound number, password
 * sign-in, password reset by phone, and sign-out when a session ends. Each test first creates its
 * account on the test backend through AccountKit helpers. It then builds the real activities and
 * taps their buttons, waiting on toasts or started intents. Results are checked through OKUser and
 * OKAccountDataInterface. A step that opens a new page is seen only through nextStarted(), so each
 * test reads the started intents in the order the app fires them.
 */
package com.lorvavik.jx.module.student.login

import android.view.View
import android.widget.CheckBox
import com.lorvavik.jx.lib.widget.common.input.SimpleClearAbleInput
import com.lorvavik.jx.lib.widget.common.input.VerifyCodeInput
import com.lorvavik.jx.lib.widget.skin.textfield.TextField1
import com.lorvavik.jx.lib.widget.skin.textfield.TextField2
import com.lorvavik.jx.module.account.data.OKAccountDataInterface
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.login.AccountKit.lastToast
import com.lorvavik.jx.module.student.login.AccountKit.newAccount
import com.lorvavik.jx.module.student.login.AccountKit.newPhone
import com.lorvavik.jx.module.student.login.AccountKit.nextStarted
import com.lorvavik.jx.module.student.login.AccountKit.sendCode
import com.lorvavik.jx.module.student.login.AccountKit.tap
import com.lorvavik.jx.module.student.login.AccountKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class LoginTest : AccountScreenTest() {

    /**
     * Action of the student main page's route; both sign-in paths must end by starting it.
     */
    private val mainAction = OkayActivityRoute.StudentMainActivity.action

    /** student-8: the passport texts a code; a wrong one is refused, the right one signs in and opens the main page */
    @Test
    fun smsLoginOpensTheMainPage() {
        val phone = newPhone()
        // The account is created with this number bound, so the code sent to it signs in to that
        // account.
        newAccount("Okay2024pw", phone)
        val page = buildActivity(PhoneLoginActivity::class.java).setup().get()
        // Tick the agreement box before anything is sent, as the confirm path needs it.
        page.findViewById<CheckBox>(R.id.checkbox_agree).isChecked = true
        val code = sendCode(page, phone)
        val codeInput = page.findViewById<VerifyCodeInput>(R.id.codeInput).input
        // Picks a code sure to differ from the real one: a real "0000" gets "0001", any other code
        // gets "0000".
        codeInput.setText(if (code == "0000") "0001" else "0000")
        tap(page.findViewById(R.id.confirm))
        // The refusal comes back from the backend asynchronously, so the test polls the toast
        // instead of checking it at once.
        waitFor("wrong code refused") { lastToast() == "验证码输入错误" }
        assertFalse(OKUser.isLogin())

        codeInput.setText(code)
        tap(page.findViewById(R.id.confirm))
        assertEquals(mainAction, nextStarted().action)
        assertTrue(OKUser.isLogin())
        // A freshly built login page must show the number that last signed in, prefilled in its
        // phone field.
        assertEquals(phone, buildActivity(PhoneLoginActivity::class.java).setup().get()
            .findViewById<SimpleClearAbleInput>(R.id.phoneInput).input.text.toString())
    }

    /** student-8 to 9: a number no account has offers binding one; the account's password binds and signs in */
    @Test
    fun unboundNumberBindsAnExistingAccount() {
        val phone = newPhone()
        // The account is created with no number, so the new phone is unbound and sending a code
        // raises the bind alert instead.
        val uid = newAccount("Okay2024pw")
        val page = buildActivity(PhoneLoginActivity::class.java).setup().get()
        page.findViewById<SimpleClearAbleInput>(R.id.phoneInput).input.setText(phone)
        tap(page.findViewById(R.id.sendBtn))
        // The alert is a dialog that appears after the backend answers, so the test waits for one
        // that holds the accountBind view.
        waitFor("the alert") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.accountBind) != null }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.accountBind))
        val bind = nextStarted()
        assertEquals(OkayActivityRoute.BindOKAccountActivity.action, bind.action)

        // Built from the started intent, so the bind page gets whatever extras the alert passed
        // along.
        val bindPage = buildActivity(BindOKAccountActivity::class.java, bind).setup().get()
        // The uid goes in the account field; the bind page signs in with the account, not the
        // phone.
        bindPage.findViewById<TextField2>(R.id.tf_phone).input.setText(uid)
        bindPage.findViewById<TextField1>(R.id.tf_pwd).input.setText("Okay2024pw")
        tap(bindPage.findViewById(R.id.cb_login))
        assertEquals(mainAction, nextStarted().action)
        assertEquals(uid, OKUser.uid)
    }

    /** student-7: the password goes DES-encrypted; a wrong one is refused, the right one opens the main page */
    @Test
    fun passwordLoginOpensTheMainPage() {
        val uid = newAccount("Okay2024pw")
        val page = buildActivity(AccountLoginActivity::class.java).setup().get()
        page.findViewById<CheckBox>(R.id.checkbox_agree).isChecked = true
        page.findViewById<TextField2>(R.id.tf_phone).input.setText(uid)
        val pwd = page.findViewById<TextField1>(R.id.tf_pwd).input
        // Differs from the real password only in its last character.
        pwd.setText("Okay2024px")
        tap(page.findViewById(R.id.cb_login))
        waitFor("wrong password refused") { lastToast() == "账号或密码错误" }

        pwd.setText("Okay2024pw")
        tap(page.findViewById(R.id.cb_login))
        assertEquals(mainAction, nextStarted().action)
        // After success, OKUser records the account text as typed, here the uid.
        assertEquals(uid, OKUser.inputAccountWhenLastLoginSuccess)
    }

    /** student-10: code, then a new password by CheckUtil's rules (unequal ones refused); login page; the new password works */
    @Test
    fun passwordResetByPhone() {
        val phone = newPhone()
        newAccount("Okay2024pw", phone)
        val check = buildActivity(PasswordResetCheckActivity::class.java).setup().get()
        check.findViewById<VerifyCodeInput>(R.id.codeInput).input.setText(sendCode(check, phone))
        tap(check.findViewById(R.id.confirm))
        val next = nextStarted()
        // The reset page is opened by class, not by a route action, so the check reads the
        // component name.
        assertEquals(PasswordResetActivity::class.java.name, next.component?.className)

        val reset = buildActivity(PasswordResetActivity::class.java, next).setup().get()
        val newPwd = reset.findViewById<TextField1>(R.id.updateNewPassword).input
        val confirmPwd = reset.findViewById<TextField1>(R.id.updateConfirmPassword).input
        newPwd.setText("Newpass2024")
        confirmPwd.setText("Newpass2025")
        tap(reset.findViewById(R.id.saveBtn))
        // Checked at once with no wait: the mismatch is caught on the page before any request goes
        // out.
        assertEquals("两次密码不一致", lastToast())

        confirmPwd.setText("Newpass2024")
        tap(reset.findViewById(R.id.saveBtn))
        // A successful save sends the user back to the phone login page instead of signing in.
        assertEquals(OkayActivityRoute.PhoneLoginActivity.action, nextStarted().action)
        var loggedIn = false
        // Signs in straight through the data layer with the phone as the account, to prove the new
        // password is the one stored.
        OKAccountDataInterface.passwordLogin(phone, "Newpass2024", { loggedIn = true }, { _, _ -> })
        waitFor("login with the new password") { loggedIn }
    }

    /** base-13, 27: a request refused for an ended session signs out, forgets the profile and opens the login page with the notice */
    @Test
    fun endedSessionSignsOut() {
        val uid = newAccount("Okay2024pw")
        var profile: String? = null
        // The profile is only loaded after a successful login, so refresh is started from the
        // login callback.
        OKAccountDataInterface.passwordLogin(uid, "Okay2024pw", { LoadStudentInfoWork.refresh { profile = it.getOrThrow().name } }, { _, _ -> })
        // The name fixed by the backend's profile must arrive, and LoadStudentInfoWork must hold
        // its data, before the session is ended.
        waitFor("the profile") { profile == "小明" && LoadStudentInfoWork.studentInfoData.value != null }

        // Ends the token on the server side only; the app still believes it is signed in.
        BackendServer.signOut(uid)
        // The next request is refused, which must sign out, open the login page and toast the
        // expiry notice.
        LoadStudentInfoWork.refresh()
        assertEquals(OkayActivityRoute.PhoneLoginActivity.action, nextStarted().action)
        assertEquals("登录已失效，请重新登录", lastToast())
        assertFalse(OKUser.isLogin())
        // Clearing the cached profile happens asynchronously, so it is polled.
        waitFor("the profile forgotten") { LoadStudentInfoWork.studentInfoData.value == null }
    }
}
