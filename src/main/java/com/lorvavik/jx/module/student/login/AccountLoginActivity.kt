/*
 * Password login screen. The login button is enabled only once both fields reach minimum lengths,
 * and login can start from the button or from the password field's keyboard action. login requires
 * the privacy checkbox and shows a loading dialog around OKAccountDataInterface.passwordLogin. On
 * success it finishes every recorded page, opens the student main screen, remembers the account
 * and connects IM. The forgot-password and phone-login links share one stored timestamp, which
 * drops repeat taps within 500ms. The phone field's right icon shows a guide popup above it.
 */
package com.lorvavik.jx.module.student.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.PopupWindowCompat

import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.jpush.OKayPush
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.lib.widget.popwindow.GuidePopWindow
import com.lorvavik.jx.lib.widget.skin.CommonButton
import com.lorvavik.jx.lib.widget.skin.OKTextView
import com.lorvavik.jx.lib.widget.skin.textfield.TextField1
import com.lorvavik.jx.lib.widget.skin.textfield.TextField2
import com.lorvavik.jx.module.account.data.OKAccountDataInterface
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.register.PhoneRegisterActivity
import com.lorvavik.phone.im.api.manager.IMManager

class AccountLoginActivity : OkayBaseActivity() {

    /**
     * Filled from the input fields only when login runs, so both stay null until the first
     * attempt.
     */
    var account: String? = null
    var psd: String? = null
    /**
     * Created with this activity at construction; login shows it and both result callbacks dismiss
     * it.
     */
    private val loadingDialog = OKLoadingDialog(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_login_activity)

        handleLoginButton()
        initListener()
        val forgotTextView = findViewById<TextView>(R.id.forgotTextView)
        forgotTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 500ms 内的重复点击忽略
                val key = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
                // The stored timestamp is read back as a Long, and a missing or non-Long value
                // counts as 0, so the first tap always passes. The phone-login link uses the same
                // key, so a tap on either link blocks both for 500ms.
                val lastClick = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(key) as? Long ?: 0L
                val now = System.currentTimeMillis()
                // Example: a tap 300ms after the last accepted one is ignored, while a tap 600ms
                // after opens the reset screen and stores the new time.
                if (now - lastClick > 500) {
                    startActivity(Intent(this@AccountLoginActivity,PasswordResetCheckActivity::class.java))
                    "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(key, now)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on creation, so it repeats whenever the user comes back
        // to this screen.
        OKayPush.registerJPushIDWithDeviceID()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        val tf_name = findViewById<TextField2>(R.id.tf_phone)
        // Prefills the phone field with the account saved after the last successful login.
        tf_name.input.setText(OKUser.inputAccountWhenLastLoginSuccess)
        tf_name.setRightClickListener(View.OnClickListener { showIntroGuide() })
        findViewById<OKTextView>(R.id.privacy).setOnClickListener {
            if (U.isFastDoubleClick()) return@setOnClickListener
            ActRouteUtil.launchWebActivity(
                "${OkayUrls.h5Host}plusapi/pages/useragreement?config_sign=PRIVACY_PROTOCOL&product_id=3",
                ""
            )
        }
        findViewById<OKTextView>(R.id.user_protocol).setOnClickListener {
            if (U.isFastDoubleClick()) return@setOnClickListener
            ActRouteUtil.launchWebActivity(
                "${OkayUrls.h5Host}plusapi/pages/useragreement?config_sign=USER_PROTOCOL&product_id=3",
                ""
            )
        }
        findViewById<TextField2>(R.id.tf_phone).input.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                handleLoginButton()
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })
        findViewById<TextField1>(R.id.tf_pwd).input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                handleLoginButton()
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })
        // For editor action id 6, the keyboard is hidden. login runs only if the login button
        // exists and is enabled; otherwise a toast asks for phone and password. Returning true
        // marks the action as handled, and any other action falls through with false.
        findViewById<TextField1>(R.id.tf_pwd).input.setOnEditorActionListener { v, actionId, event ->
            if (actionId == 6) {
                val inputManager =
                    v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(v.windowToken, 0)
                if (findViewById<CommonButton>(R.id.cb_login) == null || !findViewById<CommonButton>(
                        R.id.cb_login
                    ).isEnabled
                ) {
                    toast("请输入手机号和密码")
                } else {
                    login()
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        findViewById<CommonButton>(R.id.cb_login).setOnClickListener {
            if (U.isFastDoubleClick()) return@setOnClickListener
            login()
        }

        findViewById<TextView>(R.id.register_text_view).setOnClickListener {
            startActivity(Intent(this, PhoneRegisterActivity::class.java))

        }

        val phoneLoginTV = findViewById<TextView>(R.id.phoneLoginTV)
        phoneLoginTV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 500ms 内的重复点击忽略
                val key = "_x-X_x-X-x-X-xx_x-XX_x_".hashCode().toString() + "__C_L._"
                val lastClick = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(key) as? Long ?: 0L
                val now = System.currentTimeMillis()
                if (now - lastClick > 500) {
                    ActRouteUtil.launchOkayActivity(
                        this@AccountLoginActivity,
                        OkayActivityRoute.PhoneLoginActivity
                    )
                    "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(key, now)
                }

            }
        })
    }

    private fun handleLoginButton() {
        // The password needs at least 8 characters and the phone at least 7. For example, a
        // 7-character password keeps the button disabled whatever the phone length.
        if (findViewById<TextField1>(R.id.tf_pwd).input.text.length > 7
            && findViewById<TextField2>(R.id.tf_phone).input.text.length > 6
        )
            findViewById<CommonButton>(R.id.cb_login).isEnabled = true
        else findViewById<CommonButton>(R.id.cb_login).isEnabled = false
    }

    private fun login() {
        // The privacy check comes before the dialog is shown and the fields are read, so an
        // unchecked box leaves no loading dialog on screen.
        if (!isPrivacyAgreed()) {
            // 如果没有同意隐私政策,提示用户
            showPrivacyAgreementHint()
            return
        }
        loadingDialog.show()
        account = findViewById<TextField2>(R.id.tf_phone).input.text.toString()
        psd = findViewById<TextField1>(R.id.tf_pwd).input.text.toString()
        OKAccountDataInterface.passwordLogin(account!!, psd!!, {
            loadingDialog.dismiss()
            // Finishes every page in AppPageRecord.all before launching the student main screen.
            // The main screen is configured with loginType 1 and no token refresh.
            AppPageRecord.all.forEach { it.finish() }
            ActRouteUtil.launchStudentMainActivity(this@AccountLoginActivity) {
                it.needRefreshToken = false
                it.loginType = 1
            }
            // Saved only on success, so a failed attempt does not change the prefill shown next
            // time.
            OKUser.inputAccountWhenLastLoginSuccess = account
            IMManager.conncect()
        }, { msg, code ->
            loadingDialog.dismiss()
            // A null message is treated as a network failure, and any non-null message is shown as
            // is.
            if (msg==null){
                toastNetworkError()
            }else{
                toast(msg)
            }
        })
    }

    private fun isPrivacyAgreed(): Boolean {
        val checkBox = findViewById<CheckBox>(R.id.checkbox_agree)
        return checkBox.isChecked
    }


    private fun showPrivacyAgreementHint() {
        // 在Toast中提示用户
        toast("请阅读并勾选协议")
    }

    fun showIntroGuide() {
        val popWindow = GuidePopWindow(this)
        popWindow.setDrawable(R.drawable.account_tips_three)
        // The popup is anchored to the phone field's right view, with an x offset equal to the
        // screen width and a negative y offset that lifts it above the anchor. For example,
        // content height 300px, anchor height 60px and 33dp at 99px give yoff = -(300 + 60 - 99) =
        // -261.
        val xoff = U.getPhoneScreenWidth()
        val yoff =
            -(popWindow.contentView.measuredHeight + findViewById<TextField2>(R.id.tf_phone).rightView.height - U.dp2px(
                33
            ))
        PopupWindowCompat.showAsDropDown(
            popWindow, findViewById<TextField2>(R.id.tf_phone).rightView, xoff, yoff, Gravity.START
        )
    }


}
