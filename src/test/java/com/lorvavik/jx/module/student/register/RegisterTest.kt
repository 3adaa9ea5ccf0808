package com.lorvavik.jx.module.student.register

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.account.data.bean.UserInfoResp
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.login.AccountKit
import com.lorvavik.jx.module.student.login.AccountScreenTest
import com.lorvavik.jx.module.student.login.AccountKit.lastToast
import com.lorvavik.jx.module.student.login.AccountKit.newPhone
import com.lorvavik.jx.module.student.login.AccountKit.nextStarted
import com.lorvavik.jx.module.student.login.AccountKit.smsCode
import com.lorvavik.jx.module.student.login.AccountKit.tap
import com.lorvavik.jx.module.student.login.AccountKit.tapText
import com.lorvavik.jx.module.student.login.AccountKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class RegisterTest : AccountScreenTest() {

    /** student-11 to 13 and base-25, 27: number and code, then name, gender, grade and region; the new account's number; its profile */
    @Test
    fun phoneRegistrationToSuccess() {
        val page = buildActivity(PhoneRegisterActivity::class.java).setup().get()
        val phoneEdit = page.findViewById<EditText>(R.id.phone_register_phone_number)
        val send = page.findViewById<TextView>(R.id.phone_register_identify_code_right_text)
        // This number has ten digits. It must be refused before any request is made, so the
        // backend records no SMS for it.
        phoneEdit.setText("1391234567")
        tap(send)
        assertEquals("手机号输入错误", lastToast())
        assertNull(BackendServer.lastSms("1391234567"))

        // Uses a number no earlier test has registered, so the registration call does not meet an
        // existing account.
        val phone = newPhone()
        phoneEdit.setText(phone)
        tap(send)
        page.findViewById<EditText>(R.id.phone_register_identify_code).setText(smsCode(phone))
        waitFor("code sent") { lastToast() == "验证码已发送" }
        page.findViewById<CheckBox>(R.id.checkbox_agree).isChecked = true
        tap(page.findViewById(R.id.phone_register_button))
        val complete = nextStarted()
        assertEquals(RegisterInfoCompleteActivity::class.java.name, complete.component?.className)

        // Builds the info page from the intent captured just above, so it gets whatever extras the
        // number page passed on.
        val info = buildActivity(RegisterInfoCompleteActivity::class.java, complete).setup().get()
        info.findViewById<EditText>(R.id.register_info_complete_name_edit).setText("李雷")
        info.currentFocus?.clearFocus()
        tap(info.findViewById(R.id.register_info_complete_gender_wrapper))
        tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.ot_male))
        // Taps the grade row again on each poll until a view with the grade text turns up. A
        // single tap may come before the picker can open.
        waitFor("the grade picker") { tap(info.findViewById(R.id.register_info_complete_grade_wrapper)); AccountKit.findText(info.window.decorView, "年级") != null }
        // Accepts the picker's first choices, which the assertion below expects.
        tapText(info, "确定")
        tap(info.findViewById(R.id.register_info_complete_area_wrapper))
        tapText(info, "确定")
        assertEquals(listOf("男", "六三学制 小学 一年级", "北京市 北京市 东城区"), listOf(R.id.register_complete_gender_text,
            R.id.register_complete_grade_text, R.id.register_complete_area_text).map { info.findViewById<TextView>(it).text.toString() })
        tap(info.findViewById(R.id.register_info_complete_button))
        assertEquals(RegisterSuccessActivity::class.java.name, nextStarted().component?.className)

        val success = buildActivity(RegisterSuccessActivity::class.java).setup().get()
        assertEquals("帐号：${OKUser.uid}", success.findViewById<TextView>(R.id.register_success_text_view).text.toString())
        var profile: UserInfoResp.Data? = null
        LoadStudentInfoWork.refresh { profile = it.getOrThrow() }
        waitFor("the profile") { profile != null }
        // The gender is stored as "1" for the male choice. The grade comes back without the
        // schooling-system prefix shown on the page.
        assertEquals(listOf("李雷", "1", "小学 一年级", "北京市 北京市 东城区", phone),
            profile!!.run { listOf(name, gender, grade_info, area_name, tel) })
    }
}
