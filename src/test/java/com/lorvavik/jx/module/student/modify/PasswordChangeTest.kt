/*
 * Robolectric tests for changing the password while signed in, either with the old password or
 * through a code sent to the bound number. Each test signs a student in, drives
 * ModifyPasswordActivity and, for the code path, the identification and reset pages built from
 * their started intents. Both paths must end the session and open the login page, and the new
 * password must then sign in.
 */
package com.lorvavik.jx.module.student.modify

import android.app.Activity
import android.view.View
import com.lorvavik.jx.lib.widget.common.input.VerifyCodeInput
import com.lorvavik.jx.lib.widget.skin.textfield.TextField1
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.student.PASSWORD
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.StudentScreenTest
import com.lorvavik.jx.module.student.login.AccountKit.lastToast
import com.lorvavik.jx.module.student.login.AccountKit.newPhone
import com.lorvavik.jx.module.student.login.AccountKit.nextStarted
import com.lorvavik.jx.module.student.login.AccountKit.smsCode
import com.lorvavik.jx.module.student.login.AccountKit.waitFor
import com.lorvavik.jx.module.student.signedInStudent
import com.lorvavik.jx.module.student.signsIn
import com.lorvavik.jx.module.student.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasswordChangeTest : StudentScreenTest() {

    /**
     * Types into the input of a TextField1 found by id on this activity.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<TextField1>(id).input.setText(text)

    /** the session ended by the change: signed out, the login page opened */
    private fun assertSignedOut() {
        // Sign-out happens after the server answers, so it is polled before reading the started
        // intent.
        waitFor("signed out") { !OKUser.isLogin() }
        assertEquals(OkayActivityRoute.PhoneLoginActivity.action, nextStarted().action)
    }

    /** student-15: an old password under 6 keeps saving off, mismatched new ones are refused; the change signs out */
    @Test
    fun changePasswordThenLogout() {
        val uid = signedInStudent()
        val page = buildActivity(ModifyPasswordActivity::class.java).setup().get()
        // Five characters, one under the six needed, so save stays disabled even with both new
        // fields filled.
        page.type(R.id.updateOldPassword, "Okay2")
        page.type(R.id.updateNewPassword, "Okay2025pw")
        page.type(R.id.updateConfirmPassword, "Okay2025px")
        assertFalse(page.findViewById<View>(R.id.saveBtn).isEnabled)

        // With a valid old password saving is enabled, and the two unequal new passwords are
        // refused on the page.
        page.type(R.id.updateOldPassword, PASSWORD)
        tap(page.findViewById(R.id.saveBtn))
        assertEquals("两次密码不一致", lastToast())
        page.type(R.id.updateConfirmPassword, "Okay2025pw")
        tap(page.findViewById(R.id.saveBtn))
        assertSignedOut()
        assertTrue(signsIn(uid, "Okay2025pw"))
    }

    /** student-16: "forgot" texts a code to the bound number; the code opens the reset page, whose new password signs out */
    @Test
    fun loggedInReset() {
        val phone = newPhone()
        // Signs in a student with this number bound, so the code goes to it.
        val uid = signedInStudent(phone)
        val modify = buildActivity(ModifyPasswordActivity::class.java).setup().get()
        tap(modify.findViewById(R.id.tv_forget_psd))
        val identify = buildActivity(LoggedForgetPasswordForIdentificationActivity::class.java, nextStarted()).setup().get()
        val codeInput = identify.findViewById<VerifyCodeInput>(R.id.userVerifyCode)
        // The send button lives inside the code input widget.
        tap(codeInput.findViewById(R.id.sendBtn))
        waitFor("code sent") { lastToast() == "验证码发送成功" }
        // Reads the code the backend sent to the number.
        codeInput.input.setText(smsCode(phone))
        tap(identify.findViewById(R.id.goResetPwd))

        val reset = buildActivity(LoggedResetPasswordActivity::class.java, nextStarted()).setup().get()
        // The identification page must finish once the reset page is started.
        assertTrue(identify.isFinishing)
        reset.type(R.id.updateNewPassword, "Okay2026pw")
        reset.type(R.id.updateConfirmPassword, "Okay2026pw")
        tap(reset.findViewById(R.id.saveBtn))
        assertSignedOut()
        assertTrue(signsIn(uid, "Okay2026pw"))
    }
}
