/*
 * Runs a phone-number login screen that uses an SMS code. Text watchers on the phone and code
 * inputs re-check whether the send-code and confirm buttons are enabled. A successful send through
 * PhoneLoginModel sets hasCodeSendSuccess, and confirm needs that flag and the privacy checkbox
 * before it calls login. A successful login finishes every recorded page, stores the phone number
 * for prefill next time, opens the student main screen and connects IM, while a local broadcast
 * receiver closes this screen when the finish action arrives.
 */
package com.lorvavik.jx.module.student.login

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.hideKeyboard
import com.lorvavik.jx.lib.baseutil.ext.setOnClickListener2
import com.lorvavik.jx.lib.baseutil.ext.visibilityGone
import com.lorvavik.jx.lib.baseutil.localStorage
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.login.vm.PhoneLoginModel
import com.lorvavik.jx.module.student.register.PhoneRegisterActivity
import com.lorvavik.phone.im.api.manager.IMManager
import kotlinx.android.synthetic.main.activity_phone_login.*

class PhoneLoginActivity : OkayBaseActivity() {

    // Assigned in onCreate and unregistered in onDestroy, so onDestroy relies on onCreate having
    // run first.
    private lateinit var finishReceiver: FinishReceiver

    private lateinit var localBroadcastManager: LocalBroadcastManager

    private var loading: OKLoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_login)
        initView()
        val intentFilter = IntentFilter()
        // Only local broadcasts with this exact action reach the receiver; the other login and
        // register pages can use it to close this screen.
        intentFilter.addAction("com.lorvavik.jx.module.register.CustomFinish")
        finishReceiver = FinishReceiver()
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(finishReceiver, intentFilter)
    }

    // Inner class, so onReceive can call finish() on the enclosing activity.
    inner class FinishReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // 销毁登录界面
            finish()
        }
    }

    // Wires every listener and then prefills the last phone number that logged in successfully.
    private fun initView() {
        ct_project_mode.setOnClickListener {
            ActRouteUtil.launchOkayActivity(this, OkayActivityRoute.HostSettingActivity) { }
        }
        // The host-settings entry stays visible only when U.isDebugAPK() is true.
        if (!U.isDebugAPK()) {
            ct_project_mode.visibilityGone()
        }
        loading = OKLoadingDialog(this)

        phoneInput.input.hint = "请输入手机号"
        phoneInput.setInputTypeNumber()
        // With a maximum of 11 characters, the ">= 11" length check means exactly 11 digits.
        phoneInput.setInputMaxLength(11)
        phoneInput.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val phone = s ?: ""
                // A phone change affects both buttons, so both are re-checked.
                checkConfirmButtonEnable()
                checkSendButtonEnable()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // checkSendButtonEnable does nothing while a countdown runs, so it is called again when
        // the countdown ends.
        codeInput.setOnCountDownComplete {
            checkSendButtonEnable()
        }

        codeInput.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val code = s ?: ""
                checkConfirmButtonEnable()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        codeInput.setOnSendButtonClicked {
            // For example, "13800000000" has 11 characters and starts with "1", so a code is sent,
            // while "23800000000" shows the error toast.
            if (phoneInputLengthValid() && phoneInputBeginValid()) {
                doSendCode(phoneInput.input.text.toString())
            } else toast("手机号输入错误")

        }
        privacy.setOnClickListener2(500) {
            ActRouteUtil.launchWebActivity(
                OkayUrls.h5Host + "plusapi/pages/useragreement?config_sign=PRIVACY_PROTOCOL&product_id=3",
                ""
            )
        }
        user_protocol.setOnClickListener2(500) {
            ActRouteUtil.launchWebActivity(
                OkayUrls.h5Host + "plusapi/pages/useragreement?config_sign=USER_PROTOCOL&product_id=3",
                ""
            )
        }
        // Disabled at start; only checkConfirmButtonEnable turns it on.
        confirm.isEnabled = false
        confirm.setOnClickListener2(500) {
            // The privacy checkbox is checked only here, not in the enable logic, so the button
            // can be enabled while the agreement is still unticked.
            if (!isPrivacyAgreed()) {
                showPrivacyAgreementHint()
                return@setOnClickListener2
            }
            // The flag is only set to true, in the sendCode success callback, so one successful
            // send lets any later phone and code through to doLogin.
            if (hasCodeSendSuccess) {
                val phone = phoneInput.input.text.toString()
                val code = codeInput.input.text.toString()
                doLogin(phone, code)
            } else {
                toast("验证码输入错误")
            }

        }
        // setText fires the phone watcher, so both buttons are evaluated against the prefilled
        // number; the cursor is then moved to the end, and any exception from that is ignored.
        phoneInput.input.setText(getLastLoginSuccessPhone())
        runCatching {
            phoneInput.input.setSelection(phoneInput.input.text.length)
        }
        register_text_view.setOnClickListener {
            //跳转注册手机号界面

            startActivity(Intent(this, PhoneRegisterActivity::class.java))

        }
        pwdLoginTV.setOnClickListener2(500) {

            // 跳转到账号密码登录界面
            ActRouteUtil.launchOkayActivity(this, OkayActivityRoute.AccountLoginActivity)

        }
    }

    // Read by the confirm handler; written only by doSendCode's success callback.
    var hasCodeSendSuccess = false
    private fun doSendCode(phone: String) {
        // Each of the three outcome callbacks dismisses this dialog.
        loading?.show(false)
        PhoneLoginModel.sendCode(phone = phone, success = {
            loading?.dismiss()
            toast("验证码发送成功")
            codeInput.startCountDown()
            hasCodeSendSuccess = true
        }, failed = { errMsg, _ ->
            loading?.dismiss()
            errMsg.toastOnFailed()
        }, notBindAccount = {
            loading?.dismiss()
            showNotBindAccountAlert()
        })
    }

    private fun showNotBindAccountAlert() {

        // Wrapped so that a failure to hide the keyboard does not stop the alert from showing.
        runCatching {
            hideKeyboard()
        }
        // Shown when the number has no bound account; the bind path passes the current phone text
        // as the "tel" extra.
        PhoneNotBindAccountAlert.show(this, registerClick = {
            // 手机号验证码注册
            startActivity(Intent(this, PhoneRegisterActivity::class.java))
        }, accountBindClick = {
            // 绑定19码
            ActRouteUtil.launchOkayActivity(
                this, OkayActivityRoute.BindOKAccountActivity
            ) { intent -> intent.putExtra("tel", phoneInput.input.text.toString()) }
        })
    }

    internal fun doLogin(phone: String, code: String) {
        loading?.show()
        PhoneLoginModel.login(phone = phone, code = code, success = {
            loading?.dismiss()

            //关闭所有界面,然后跳转到主界面
            for (activity: Activity in AppPageRecord.getAll()) {
                // Every page from AppPageRecord is finished before the main screen launches, so
                // the main screen becomes the only page left.
                activity.finish()
            }

            toast("登录成功")
            saveLoginSuccessPhone(phone)
            ActRouteUtil.launchStudentMainActivity(this) {
                it.needRefreshToken = false
            }
            IMManager.conncect()
        }, failed = { errMsg, _ ->
            loading?.dismiss()
            errMsg.toastOnFailed()
        })
    }

    internal fun isPrivacyAgreed(): Boolean {
        return checkbox_agree.isChecked
    }

    internal fun showPrivacyAgreementHint() {
        toast("请阅读并勾选协议")
    }

    private fun codeInputValid(): Boolean {
        // A code counts as valid at 4 characters or more; no upper bound is checked here.
        return codeInput.input.text.length >= 4
    }

    private fun phoneInputLengthValid(): Boolean {
        return phoneInput.input.text.length >= 11
    }

    private fun phoneInputBeginValid(): Boolean {
        return phoneInput.input.text.startsWith("1")
    }

    private fun checkConfirmButtonEnable() {
        // Needs all three: a code of at least 4 characters, and a phone number of at least 11
        // characters that starts with "1".
        confirm.isEnabled = codeInputValid() && phoneInputBeginValid() && phoneInputLengthValid()
    }

    private fun checkSendButtonEnable() {
        // During a countdown, the send button's state is left to codeInput.
        if (!codeInput.isCountingDown()) {
            codeInput.enableSendCodeButton(phoneInputLengthValid())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        codeInput?.cancel()
        localBroadcastManager.unregisterReceiver(finishReceiver)
    }

    private fun saveLoginSuccessPhone(phone: String) {
        // Shares this key with getLastLoginSuccessPhone, which returns "" when nothing is stored.
        localStorage.save("_la_st_lo_g_pho", phone)
    }

    private fun getLastLoginSuccessPhone(): String {
        return localStorage.get("_la_st_lo_g_pho") ?: ""
    }
}
