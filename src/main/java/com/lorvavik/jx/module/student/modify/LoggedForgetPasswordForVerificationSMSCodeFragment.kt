/*
 * Lets a logged-in user request an SMS code for the phone number held in
 * LoadStudentInfoWork.studentInfoData and submit it to reset a forgotten password. The code
 * input's send button calls doSendCode, and its text changes decide whether the reset button is
 * enabled. A successful send sets hasCodeSendSuccess and starts the countdown, and only after that
 * can a reset click reach doCheckSmsCode. When the server accepts the code, its trace number is
 * handed to LoggedResetPasswordActivity and the hosting activity finishes.
 */
package com.lorvavik.jx.module.student.modify

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.lib.widget.common.input.VerifyCodeInput
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.lib.widget.skin.CommonButton
import com.lorvavik.jx.module.account.data.OKAccountDataInterface
import com.lorvavik.jx.module.base.commonLogic.LoadStudentInfoWork
import com.lorvavik.jx.module.student.R
import com.lorvavik.phone.bridge.ui.base.OkayBasePageFragment

/**
 * @description  已登录时,忘记密码时的输入验证码的页面
 */
class LoggedForgetPasswordForVerificationSMSCodeFragment : OkayBasePageFragment() {

    /**
     * Set true only in the send-success callback and never cleared here, so after one successful
     * send every later throttled click checks the code with the server.
     */
    var hasCodeSendSuccess: Boolean = false

    /**
     * Created on first use; activity!! throws if the fragment is detached at that moment.
     */
    private val loading: OKLoadingDialog by lazy {
        OKLoadingDialog(activity!!)
    }

    override fun getTitle(): String {
        return "填写验证码"
    }

    override fun getContentViewLayoutId(): Int = R.layout.fragment_logged_forget_password_for_sms_identification

    override fun onCreatedPreloadForViewPager(savedInstanceState: Bundle?) {
        initView()
        initListener()
    }

    override fun onFirstShowedLazyLoadForViewPager() {

    }

    override fun onVisibleChangedForViewPager(isVisible: Boolean) {

    }

    private fun initListener() {
        requireView().findViewById<VerifyCodeInput>(R.id.userVerifyCode).input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkGoResetPwdButtonEnable()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // When the countdown started by a successful send finishes, the send button is turned back
        // on so another code can be requested.
        requireView().findViewById<VerifyCodeInput>(R.id.userVerifyCode).setOnCountDownComplete { requireView().findViewById<VerifyCodeInput>(R.id.userVerifyCode).enableSendCodeButton(true) }

        requireView().findViewById<VerifyCodeInput>(R.id.userVerifyCode).setOnSendButtonClicked { doSendCode() }

        // 500ms 内的重复点击会被忽略
        requireView().findViewById<CommonButton>(R.id.goResetPwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The last click time is kept in storage under a fixed key pair between clicks.
                // For example, a last click at 1000 ms and now at 1400 ms gives 400, which is not
                // over 500, so the click is dropped; at 1501 ms the gap is 501 and the click goes
                // through.
                val minInterval = 500
                val saveKey: String = "_x-X_x-X-x-X-xx_x-XX_x_"
                val saveDesKey: String = (saveKey.hashCode().toString() + "__C_L._")
                // A missing or non-Long stored value falls back to 0, so the first click passes.
                val lastClickTime: Long = getKeyValue(saveKey, saveDesKey) as? Long ?: 0
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastClickTime > minInterval) {
                    if (!hasCodeSendSuccess) {
                        toast("验证码输入错误")
                    } else {
                        doCheckSmsCode()
                    }
                    // Saved after either branch, so a click that only shows the error toast also
                    // starts a new 500 ms window.
                    setKeyValue(saveKey, saveDesKey, currentTime)
                }
            }
        })

    }

    private fun initView() {
        // A null phone in the shared student info leaves this field empty.
        requireView().findViewById<TextView>(R.id.tv_phone).text = LoadStudentInfoWork.studentInfoData.value?.tel
        requireView().findViewById<VerifyCodeInput>(R.id.userVerifyCode).enableSendCodeButton(true)
        requireView().findViewById<CommonButton>(R.id.goResetPwd).isEnabled = false
    }

    override fun onDestroyView() {
        // Stops the input's countdown while requireView still works, before the base class tears
        // the view down.
        requireView().findViewById<VerifyCodeInput>(R.id.userVerifyCode).cancel()
        super.onDestroyView()
    }

    private fun doSendCode() {
        loading.show(false)
        OKAccountDataInterface.sendCodeForLoggedForgetPwd(LoadStudentInfoWork.studentInfoData.value?.tel,
                onSuccess = {
                    loading.dismiss()
                    toast("验证码发送成功")
                    requireView().findViewById<VerifyCodeInput>(R.id.userVerifyCode).startCountDown()
                    hasCodeSendSuccess = true
                },
                onError = { msg, erno ->
                    loading.dismiss()
                    msg.toastOnFailed()
                })
    }

    /**
     * Sends the phone and the typed code. On success the trace number goes to
     * LoggedResetPasswordActivity, and the host activity finishes so back does not return here.
     */
    fun doCheckSmsCode() {
        loading.show()
        val phone = LoadStudentInfoWork.studentInfoData.value?.tel
        OKAccountDataInterface.verifyPhoneForLoggedForgetPwd(phone,
                requireView().findViewById<VerifyCodeInput>(R.id.userVerifyCode).input.text.toString(),
                success = { traceNo ->
                    loading.dismiss()
                    val activity = requireActivity()
                    LoggedResetPasswordActivity.launch(activity, phone, traceNo)
                    activity.finish()

                },
                failed = { msg, erno ->
                    loading.dismiss()
                    msg.toastOnFailed()
                })
    }

    private fun codeInputValid(): Boolean {
        // Only the length is checked: any four or more characters enable the reset button.
        return requireView().findViewById<VerifyCodeInput>(R.id.userVerifyCode).input.text.length >= 4
    }

    private fun checkGoResetPwdButtonEnable() {
        requireView().findViewById<CommonButton>(R.id.goResetPwd).isEnabled = codeInputValid()
    }
}
