/*
 * Robolectric tests of page widgets: the OKTitleLayout title bar, the TextField1 input with its
 * length limit and input type, CheckUtil's password check, and VerifyCodeInput's send button and
 * 60 s countdown. The click throttle keeps one time for all listeners, so setUp and the countdown
 * test reset it before clicks that must get through. The countdown runs on the main looper and
 * moves only when the tests idle it.
 */
package com.lorvavik.jx.lib.widget.common

import android.app.Activity
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorvavik.jx.lib.baseutil.CheckUtil
import com.lorvavik.jx.lib.baseutil.ext.removeKeyValue
import com.lorvavik.jx.lib.startedActivity
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.common.input.VerifyCodeInput
import com.lorvavik.jx.lib.widget.skin.textfield.TextField1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PageWidgetsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = startedActivity()
        resetClickThrottle()
    }

    // the click throttle keeps one shared (wall clock) time for all its listeners
    private fun resetClickThrottle() =
        "_x-X_x-X-x-X-xx_x-XX_x_".removeKeyValue("${"_x-X_x-X-x-X-xx_x-XX_x_".hashCode()}__C_L._")

    /** the title bar takes settings in receiver, argument and setter form; the arrow runs the back block */
    @Test
    fun titleLayoutShowsTitleAndGoesBack() {
        val title = OKTitleLayout(activity, null)
        var back = 0
        // changeUI is called with a receiver block here, with it in the next call, and with a
        // named argument in the last; all three reach the same settings.
        title.changeUI { titleString = "设置" }
        title.changeUI { it.setBackArrowPressed { back++ } }
        assertEquals("设置", title.titleTextView.text.toString())
        title.findViewById<ImageView>(R.id.backIcon).performClick()
        assertEquals(1, back)
        title.changeUI { info -> info.showBackArrow = false }
        assertEquals(View.GONE, title.findViewById<ImageView>(R.id.backIcon).visibility)
    }

    /** a password field cuts input at its length and the form check rejects a weak password */
    @Test
    fun textFieldLimitsInputAndCheckRejectsWrongValue() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.tf1_type_password, "true")
            .addAttribute(R.attr.tf1_max_length, "16").build()
        val field = TextField1(activity, attrs)
        // 19 characters are typed; the 16 character limit from the attribute keeps the first 16.
        field.input.setText("abcdefgh12345678xyz")
        assertEquals("abcdefgh12345678", field.text)
        // A rejected password is reported as an exception whose message is the string resource
        // checked below.
        val error = runCatching { CheckUtil.checkPasswordV2(field.text) }.exceptionOrNull()
        assertEquals(activity.getString(R.string.entry_password_not_legal_v2), error?.message)
        field.input.setText("Abcdefgh1")
        // This value passes: a failure would throw and fail the test.
        CheckUtil.checkPasswordV2(field.getText())

        val number = TextField1(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.tf1_type_number, "true").build())
        assertEquals(InputType.TYPE_CLASS_NUMBER, number.input.inputType)
    }

    /** the send button works only when enabled and not counting; the count runs 60 s and then frees it */
    @Test
    fun verifyCodeInputGatesSendingAndCountsDown() {
        val input = VerifyCodeInput(activity, null)
        val send = input.findViewById<TextView>(R.id.sendBtn)
        var sent = 0
        var completed = false
        input.setOnSendButtonClicked { sent++ }
        input.setOnCountDownComplete { completed = true }

        send.performClick()
        // Clicks are ignored while the send button is not enabled.
        assertEquals(0, sent)
        // Reset again so the click below is not swallowed by an interval the first click may have
        // started.
        resetClickThrottle()
        input.enableSendCodeButton(true)
        send.performClick()
        assertEquals(1, sent)

        input.startCountDown()
        // Runs the first countdown step, which puts 60 s in the button text.
        ShadowLooper.idleMainLooper()
        assertEquals("60s后重新发送", send.text.toString())
        assertTrue(input.isCountingDown())
        // 61 s covers the whole 60 s countdown, after which the button text returns and the
        // completion callback runs.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals("获取验证码", send.text.toString())
        assertFalse(input.isCountingDown())
        assertTrue(completed)
    }
}
