/*
 * Runs the student settings and profile screens against the test backend. The binding test starts
 * from a student with no phone and follows the bind row to PhoneBindActivity. It sends a code,
 * enters a wrong code and then the right one. It checks that the already open settings page
 * updates from the shared student info. The profile test sets LoadStudentInfoWork's data directly
 * and reads each row's right-hand text.
 */
package com.lorvavik.jx.module.student

import android.view.View
import com.lorvavik.jx.lib.widget.common.input.VerifyCodeInput
import com.lorvavik.jx.lib.widget.skin.list.ListItem2
import com.lorvavik.jx.lib.widget.skin.list.ListItem3
import com.lorvavik.jx.module.account.data.bean.UserInfoResp
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.student.bind.PhoneBindActivity
import com.lorvavik.jx.module.student.login.AccountKit.lastToast
import com.lorvavik.jx.module.student.login.AccountKit.newPhone
import com.lorvavik.jx.module.student.login.AccountKit.nextStarted
import com.lorvavik.jx.module.student.login.AccountKit.sendCode
import com.lorvavik.jx.module.student.login.AccountKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudentSettingTest : StudentScreenTest() {

    /** student-5, 14: no phone on file offers binding; a wrong code is refused, the right one binds and the row shows the number */
    @Test
    fun settingsBindPhone() {
        // No phone is given, so the account has none and the bind row is shown.
        signedInStudent()
        val settings = buildActivity(StudentSettingActivity::class.java).setup().get()
        val bindRow = settings.findViewById<ListItem3>(R.id.li_tel_bind)
        assertEquals(View.VISIBLE, bindRow.visibility)
        tap(bindRow)
        val open = nextStarted()
        assertEquals(OkayActivityRoute.PhoneBindActivity.action, open.action)

        // The intent captured from the settings tap builds the bind page, since Robolectric does
        // not start it itself.
        val bind = buildActivity(PhoneBindActivity::class.java, open).setup().get()
        val phone = newPhone()
        // Clears the double-tap guards so sendCode's tap, soon after the bind-row tap, is not
        // dropped.
        passGuards()
        val code = sendCode(bind, phone)
        val codeInput = bind.findViewById<VerifyCodeInput>(R.id.codeInput).input
        // Picks a code that surely differs from the sent one: 0001 when the real code is 0000,
        // otherwise 0000.
        codeInput.setText(if (code == "0000") "0001" else "0000")
        tap(bind.findViewById(R.id.confirm))
        waitFor("wrong code refused") { lastToast() == "验证码输入错误" }

        codeInput.setText(code)
        tap(bind.findViewById(R.id.confirm))
        waitFor("bound") { bind.isFinishing }
        assertEquals("绑定成功", lastToast())
        // The bound phone reaches the shared student info and the settings page opened first,
        // which then hides its bind row.
        assertEquals(phone, LoadStudentInfoWork.studentInfoData.value?.tel)
        assertEquals(phone, settings.findViewById<ListItem3>(R.id.li_tel_default).rightText)
        assertEquals(View.GONE, bindRow.visibility)
    }

    /** student-4: the profile shows the stored student info, "--" where a field is missing */
    @Test
    fun profileShowsStoredInfo() {
        LoadStudentInfoWork.studentInfoData.value = UserInfoResp.Data().apply {
            // Gender "2" shows as 女 and the blank grade as "--"; the name and region show as
            // given.
            name = "小红"; gender = "2"; area_name = "浙江省 杭州市 西湖区"; grade_info = " "
        }
        val profile = buildActivity(StudentMyselfInfoActivity::class.java).setup().get()
        fun row(id: Int) = profile.findViewById<ListItem2>(id).rightText
        assertEquals(listOf("小红", "女", "浙江省 杭州市 西湖区", "--"),
            listOf(row(R.id.li_name), row(R.id.li_sex), row(R.id.li_region), row(R.id.li_grade)))
    }
}
