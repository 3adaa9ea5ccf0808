/*
 * Lets a user prove they own a phone number before resetting a password. Edits to the phone and
 * code fields enable or disable the send-code and confirm buttons. Sending asks PhoneLoginModel
 * for a code and keeps the returned trace number. Confirming verifies the phone and code with that
 * trace number and, on success, opens PasswordResetActivity with both values. lastTraceNo and
 * codeSendSuccess are set only in the send-success callback, so confirm only requests verification
 * after a send has succeeded in this activity instance.
 */
package com.lorvavik.jx.module.student.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.login.vm.PhoneLoginModel
import kotlinx.android.synthetic.main.activity_password_reset_check.*

class PasswordResetCheckActivity : OkayBaseActivity() {

    // Lazy, so the dialog is built for this activity only on the first request that needs it.
    private val loadingDialog: OKLoadingDialog by lazy {
        OKLoadingDialog(this)
    }

    // Trace number from the last successful send; it stays null until a send succeeds.
    private var lastTraceNo: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_reset_check)
        phoneInput.input.hint = "请输入手机号"
        phoneInput.setInputTypeNumber()
        // The cap of 11 matches the >= 11 check in phoneInputLengthValid, so a valid phone has
        // exactly 11 characters.
        phoneInput.setInputMaxLength(11)
        phoneInput.input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Phone edits can change both buttons, while code edits below only affect confirm.
                checkConfirmButtonEnable()
                checkSendButtonEnable()
            }
        })
        // checkSendButtonEnable does nothing during a countdown, so when the countdown ends the
        // send button is set from the current phone length.
        codeInput.setOnCountDownComplete {
            checkSendButtonEnable()
        }
        codeInput.input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkConfirmButtonEnable()
            }
        })
        codeInput.setOnSendButtonClicked {
            // Sending needs 11 characters starting with "1"; otherwise only a toast is shown and
            // no request is made.
            if (phoneInputLengthValid() && phoneInputBeginValid()) {
                doSendCode(phoneInput.input.text.toString())
            } else {
                toast("手机号输入错误")
            }
        }
        // Stays disabled until a watcher sees a valid phone and a code of at least four
        // characters.
        confirm.isEnabled = false
        confirm.setOnClickListener {
            val timeGap = 500
            // Clicks within timeGap ms of the last handled click (shared tag) are ignored
            val tagKey = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
            val lastClick = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(tagKey) as? Long ?: 0L
            val now = System.currentTimeMillis()
            // The time is stored only for handled clicks. For example, with the last handled click
            // at 1000 ms, a click at 1400 (gap 400) is dropped and one at 1600 (gap 600) runs and
            // stores 1600. A missing or non-Long stored value counts as 0, so the first click
            // passes.
            if (now - lastClick > timeGap) {
                // Even with valid fields, verification is only requested after a successful send;
                // otherwise a toast is shown.
                if (codeSendSuccess) {
                    doVerify(
                        phoneInput.input.text.toString(),
                        codeInput.input.text.toString()
                    )
                } else {
                    toast("验证码输入错误")
                }
                "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(tagKey, now)
            }
        }
        back.setOnClickListener {
            finish()
        }
    }

    // Set once a send succeeds and never reset here, so later failed sends leave it true.
    var codeSendSuccess = false

    private fun codeInputValid(): Boolean {
        return codeInput.input.text.length >= 4
    }

    private fun phoneInputLengthValid(): Boolean {
        return phoneInput.input.text.length >= 11
    }

    private fun phoneInputBeginValid(): Boolean {
        return phoneInput.input.text.startsWith("1")
    }

    // For example, phone "13800000000" with code "1234" enables confirm, while any phone not
    // starting with "1" keeps it off.
    private fun checkConfirmButtonEnable() {
        confirm.isEnabled = codeInputValid() && phoneInputBeginValid() && phoneInputLengthValid()
    }

    private fun checkSendButtonEnable() {
        // Only length decides the send button here; the "1" prefix is checked when the button is
        // clicked.
        if (!codeInput.isCountingDown()) {
            codeInput.enableSendCodeButton(phoneInputLengthValid())
        }
    }


    private fun doSendCode(phone: String) {
        loadingDialog.show(false)
        PhoneLoginModel.sendCodeFromResetPassword(
            phone, {
                loadingDialog.dismiss()
                toast("验证码发送成功")
                codeInput.startCountDown()
                // The success value is the trace number, which doVerify later passes to
                // verifyPhoneOnly.
                lastTraceNo = it
                codeSendSuccess = true
            }, { msg: String?, _: Int? ->
                loadingDialog.dismiss()
                toastOnFailed(msg)
            }
        )
    }

    fun doVerify(phone: String, code: String) {
        loadingDialog.show()
        val traceNo = lastTraceNo ?: ""
        PhoneLoginModel.verifyPhoneOnly(
            phone, code, traceNo, {
                loadingDialog.dismiss()
                // The phone and trace number go to the next screen under the extras "phone" and
                // "traceNo". This activity is not finished, so it stays on the back stack.
                startActivity(
                    Intent(this, PasswordResetActivity::class.java).putExtra("phone", phone)
                        .putExtra("traceNo", traceNo)
                )
            }, { msg: String?, _: Int? ->
                loadingDialog.dismiss()
                // The integer error code from the failure callback is ignored.
                toastOnFailed(msg)
            }
        )
    }
}
