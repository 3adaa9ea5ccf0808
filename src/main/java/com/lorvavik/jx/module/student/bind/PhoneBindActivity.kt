/*
 * Lets a student bind a phone number, or change it when the launching intent carries a non-empty
 * current number, by requesting an SMS code and then submitting phone plus code. initView picks
 * the bind or change layout texts and wires listeners; text watchers keep the send and confirm
 * buttons in step with the inputs. doSendCode sets hasCodeSendSuccess on success, and confirm only
 * calls doBind once that flag is true. A successful bind pushes the returned number to
 * LoadStudentInfoWork and closes the screen.
 */
package com.lorvavik.jx.module.student.bind

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.bind.vm.PhoneBindModel
import kotlinx.android.synthetic.main.activity_phone_bind.*

class PhoneBindActivity : OkayBaseActivity() {
    // Becomes true only in the sendCode success callback and is never reset, so one successful
    // send allows any later confirm.
    internal var hasCodeSendSuccess = false
    private var loading: OKLoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_bind)
        initView()
    }

    private var extraPhone: String? = null
    private fun initView() {
        loading = OKLoadingDialog(this)
        //有phone参数传入则为换绑
        extraPhone = intent?.getSerializableExtra("key_extra___") as? String
        // A null or empty extra gives the bind texts; any other value gives the change texts and a
        // masked current number.
        if (extraPhone.isNullOrEmpty()) {
            initBindView()
        } else {
            initChangeBingView()
        }
        phoneInput.setInputTypeNumber()
        phoneInput.setInputMaxLength(11)
        phoneInput.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkConfirmButtonEnable()
                // The send button needs only 11 characters, while confirm also needs a leading "1"
                // and a 4-character code.
                checkSendButtonEnable()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        phoneInput?.input?.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            // The keyboard request runs 50 ms later through the view's message queue, after the
            // focus flags above are set.
            postDelayed({ U.showKeyboard(phoneInput?.input) }, 50)

        }
        // While the countdown runs, checkSendButtonEnable leaves the send button alone, so it is
        // re-evaluated here once the countdown ends.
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
            if (!checkPhoneInput()) return@setOnSendButtonClicked
            val phone = phoneInput.input.text.toString()
            doSendCode(phone)
        }
        // Starts disabled until the watchers see valid phone and code text.
        confirm.isEnabled = false
        // ignore clicks that come within 500ms of the last accepted one
        confirm.setOnClickListener {
            // Confirm and back build the same key, so one timestamp guards both: a back tap within
            // 500 ms of an accepted confirm is ignored, and the reverse holds too.
            val clickKey = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
            // With no stored value the default 0L makes the first click pass.
            val lastClick = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(clickKey) as? Long ?: 0L
            val now = System.currentTimeMillis()
            if (now - lastClick > 500) {
                if (checkPhoneInput()) {
                    if (hasCodeSendSuccess) {
                        val phone = phoneInput.input.text.toString()
                        val code = codeInput.input.text.toString()
                        doBind(phone, code)
                    } else {
                        toast("验证码输入错误")
                    }
                }
                "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(clickKey, now)
            }
        }
        iv_back.setOnClickListener {
            val clickKey = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
            val lastClick = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(clickKey) as? Long ?: 0L
            val now = System.currentTimeMillis()
            if (now - lastClick > 500) {
                finish()
                "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(clickKey, now)
            }
        }
    }

    //初始化绑定手机号页面
    private fun initBindView() {
        phoneInput?.input?.hint = "请输入手机号"
        confirm?.text = "绑定"
        tv_type_text?.text = "绑定手机号"
        tv_current_phone?.visibility = View.GONE
        tv_hint?.visibility = View.GONE
    }

    //初始化更换手机号页面
    private fun initChangeBingView() {
        phoneInput?.input?.hint = "请输入新手机号"
        confirm?.text = "确定"
        tv_type_text?.text = "更换手机号"
        tv_hint?.visibility = View.VISIBLE
        tv_current_phone?.visibility = View.VISIBLE
        var currentHidePhone = ""
        try {
            // For example, "13812345678" becomes "138****5678" (first 3 and characters from index
            // 7 on), "12345" becomes "123****", and 3 or fewer characters give an empty string;
            // any exception also leaves the text empty.
            currentHidePhone = if (extraPhone?.length!! > 6) {
                "您当前绑定的手机号为 ${extraPhone?.substring(0, 3)}****${extraPhone?.substring(
                    7,
                    extraPhone?.length!!
                )}"
            } else {
                if (extraPhone?.length!! > 3) {
                    "您当前绑定的手机号为 ${extraPhone?.substring(0, 3)}****"
                } else ""
            }
        } catch (e: Exception) {
        }
        tv_current_phone?.text = currentHidePhone
    }

    private fun doSendCode(phone: String) {
        loading?.show(false)
        PhoneBindModel.sendCode(phone = phone, onSuccess = {
            loading?.dismiss()
            toast("验证码发送成功")
            codeInput.startCountDown()
            hasCodeSendSuccess = true
        }, onError = { msg, code ->
            loading?.dismiss()
            toastOnFailed(msg)
        })
    }

    internal fun doBind(phone: String, code: String) {
        loading?.show()
        // extraPhone picks only the toast wording; the number saved to LoadStudentInfoWork is the
        // one returned by the callback, not the typed phone.
        PhoneBindModel.bindPhone(
            phone = phone,
            code = code,
            success = { boundPhone, _ ->
                loading?.dismiss()
                if (extraPhone.isNullOrEmpty()) {
                    toast("绑定成功")
                } else {
                    toast("换绑成功")
                }
                LoadStudentInfoWork.updatePhone(phone = boundPhone)
                finish()
            },
            failed = { msg, code ->
                loading?.dismiss()
                toastOnFailed(msg)

            })
    }

    // These check length and the leading "1" only; the digit-only input type and the 11-character
    // cap are set in initView.
    private fun codeInputValid(): Boolean = codeInput.input.text.length >= 4
    private fun phoneInputLengthValid(): Boolean = phoneInput.input.text.length >= 11
    private fun phoneInputBeginValid(): Boolean = phoneInput.input.text.startsWith("1")

    private fun checkConfirmButtonEnable() {
        confirm.isEnabled = codeInputValid() && phoneInputBeginValid() && phoneInputLengthValid()
    }

    private fun checkSendButtonEnable() {
        // Skipping this during the countdown stops typing from re-enabling the send button before
        // the countdown finishes.
        if (!codeInput.isCountingDown()) {
            codeInput.enableSendCodeButton(phoneInputLengthValid())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown before PhoneBindModel.clean runs.
        codeInput?.cancel()
        PhoneBindModel.clean()
    }

    // Used by both the send and confirm handlers; on failure it shows a toast and brings the
    // keyboard back to the phone field.
    internal fun checkPhoneInput(): Boolean {
        val isValid = phoneInputLengthValid() && phoneInputBeginValid()
        if (!isValid) {
            toast("手机号输入错误")
            U.showKeyboard(phoneInput?.input)
        }
        return isValid
    }
}
