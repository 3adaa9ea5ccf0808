/*
 * Collects a phone number and an SMS code, binds that phone, and then opens the password-reset
 * screen. Text watchers on both inputs recompute the enabled state of the confirm and send
 * buttons. A send click checks the phone and calls PhoneBindModel.sendCode, whose success starts
 * the countdown and sets hasCodeSendSuccess. A confirm click needs a valid phone and an earlier
 * successful send before doBind runs. The loading dialog is shared by both requests, and
 * onDestroyView cancels the countdown and cleans the model.
 */
package com.lorvavik.jx.module.student.modify

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.setOnClickListener2
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.bind.vm.PhoneBindModel
import com.lorvavik.phone.bridge.ui.base.OkayBasePageFragment
import kotlinx.android.synthetic.main.fragment_logged_forget_password_for_bind_phone_identification.*

class LoggedForgetPasswordForBindPhoneFragment : OkayBasePageFragment() {

    // Created only in initView, and only when an activity is attached; otherwise it stays null and
    // every show or dismiss call is skipped.
    private var loading: OKLoadingDialog? = null

    // Set to true only in the sendCode success callback and never reset, so one successful send
    // keeps confirm usable for later attempts.
    var hasCodeSendSuccess = false

    // All listeners are wired at preload, so the inputs react before the page is first shown.
    override fun onCreatedPreloadForViewPager(savedInstanceState: Bundle?) {
        initView()
    }

    override fun onFirstShowedLazyLoadForViewPager() {

    }

    override fun onVisibleChangedForViewPager(isVisible: Boolean) {

    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.fragment_logged_forget_password_for_bind_phone_identification
    }

    override fun getTitle(): String {
        return ""
    }

    private fun initView() {
        activity?.let { act ->
            loading = OKLoadingDialog(act)

            phoneInput.input.hint = "请输入手机号"
            phoneInput.setInputTypeNumber()
            // Matches phoneInputLengthValid: the length check is >= 11 and the input allows at
            // most 11, so only exactly 11 characters pass.
            phoneInput.setInputMaxLength(11)
            phoneInput.input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Phone edits affect both buttons, because confirm needs a valid phone and
                    // send needs its length.
                    checkConfirmButtonEnable()
                    checkSendButtonEnable()
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
            phoneInput.input.setFocusable(true)
            phoneInput.input.setFocusableInTouchMode(true)
            // The keyboard request runs in a callback posted 50 ms later instead of at once.
            phoneInput.input.postDelayed({
                U.showKeyboard(phoneInput.input)
            }, 50)

            // When the countdown ends, the send button comes back only if the phone length is
            // still valid.
            codeInput.setOnCountDownComplete {
                checkSendButtonEnable()
            }

            codeInput.input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    checkConfirmButtonEnable()
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })

            codeInput.setOnSendButtonClicked {
                // An invalid phone shows a toast and reopens the keyboard; no request is sent.
                if (!checkPhoneInput()) return@setOnSendButtonClicked

                doSendCode(phoneInput.input.text.toString())
            }
            confirm.isEnabled = false
            // Clicks within 500 ms of the previous one are ignored
            confirm.setOnClickListener2(500) {
                if (checkPhoneInput()) {
                    // An enabled confirm button does not mean a code was sent, so this extra check
                    // needs a successful send in this fragment.
                    if (hasCodeSendSuccess) {
                        doBind(phoneInput.input.text.toString(), codeInput.input.text.toString())
                    } else {
                        toast("验证码输入错误")
                    }
                }
            }
        }
    }

    private fun doSendCode(phone: String) {
        loading?.show(false)
        PhoneBindModel.sendCode(phone, {
            loading?.dismiss()
            toast("验证码发送成功")
            // The countdown starts only on success, so after a failure the send button can be
            // pressed again at once.
            codeInput.startCountDown()
            hasCodeSendSuccess = true
        }, { msg, code ->
            loading?.dismiss()
            toastOnFailed(msg)
        })
    }

    internal fun doBind(phone: String, code: String) {
        loading?.show()
        // The callback's phone shadows the parameter, so updatePhone and the launch use the value
        // the callback returns.
        PhoneBindModel.bindPhone(phone, code, { phone, signId ->
            loading?.dismiss()
            toast("绑定成功")
            LoadStudentInfoWork.updatePhone(phone)
            requireActivity().run {
                LoggedResetPasswordActivity.launch(this, phone, signId)
                // Finishing the host activity takes the whole identification flow off the stack
                // before the reset screen.
                finish()
            }

        }, { msg, code ->
            loading?.dismiss()
            toastOnFailed(msg)
        })
    }

    private fun checkConfirmButtonEnable() {
        // For example, phone "13800000000" (11 characters, starts with 1) with code "1234" enables
        // confirm; code "123" keeps it disabled.
        confirm.isEnabled = codeInputValid() && phoneInputBeginValid() && phoneInputLengthValid()
    }

    private fun codeInputValid(): Boolean {
        return codeInput.input.text.length >= 4
    }

    private fun checkSendButtonEnable() {
        // While counting down, the send button is left as the countdown set it; it is set only
        // when idle.
        if (!codeInput.isCountingDown()) {
            codeInput.enableSendCodeButton(phoneInputLengthValid())
        }
    }

    private fun phoneInputLengthValid(): Boolean {
        return phoneInput.input.text.length >= 11
    }

    private fun phoneInputBeginValid(): Boolean {
        val text = phoneInput.input.text
        return text.startsWith("1")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the running countdown before the view is gone, so its completion callback does
        // not touch destroyed views.
        codeInput?.cancel()
        PhoneBindModel.clean()
    }

    internal fun checkPhoneInput(): Boolean {
        val valid = phoneInputLengthValid() && phoneInputBeginValid()
        if (!valid) {
            toast("手机号输入错误")
            U.showKeyboard(phoneInput.input)
        }
        return valid
    }
}
