/*
 * Sets a new password for the phone number and trace number passed in the intent, then logs the
 * user out. onCreate finishes at once when either extra is missing; otherwise the two password
 * fields drive the save button through uploadButtonStatus. A tap on save checks both entries with
 * CheckUtil. If both checks pass, doReset sends the request through PhoneLoginModel.resetPassword
 * and calls OKLogout.handleByUser on success.
 */
package com.lorvavik.jx.module.student.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import com.lorvavik.jx.lib.baseutil.CheckUtil
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.lib.widget.skin.CommonButton
import com.lorvavik.jx.lib.widget.skin.textfield.TextField1
import com.lorvavik.jx.module.base.commonLogic.OKLogout
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.login.vm.PhoneLoginModel

class PasswordResetActivity : OkayBaseActivity() {
    /**
     * Lazy, so the dialog is only built the first time doReset shows it.
     */
    private val loadingDialog: OKLoadingDialog by lazy { OKLoadingDialog(this) }
    private var phone: String? = null
    private var traceNo: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        //检测拿phone，traceNo
        phone = intent.getStringExtra("phone") ?: run {
            finish()
            return
        }
        traceNo = intent.getStringExtra("traceNo") ?: run {
            finish()
            return
        }
        findViewById<ImageView>(R.id.back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Called once before any typing, so the button matches the fields' starting text.
        uploadButtonStatus()
        initListener()
    }

    private fun initListener() {
        // 密码输入监听
        findViewById<TextField1>(R.id.updateNewPassword).input.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                uploadButtonStatus()
            }

            override fun afterTextChanged(p0: Editable) {

            }
        })
        findViewById<TextField1>(R.id.updateConfirmPassword).input.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                uploadButtonStatus()
            }

            override fun afterTextChanged(p0: Editable) {

            }
        })
        // 保存按钮监听
        findViewById<CommonButton>(R.id.saveBtn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // 强制隐藏软键盘
                U.hideKeyboard(findViewById<TextField1>(R.id.updateNewPassword).input)
                U.hideKeyboard(findViewById<TextField1>(R.id.updateConfirmPassword).input)

                val newPassword: String
                val confirmPassword: String
                // Any IllegalArgumentException from reading or checking the fields ends the click.
                // Its message, if there is one, is shown as a toast and no reset request is sent.
                try {
                    newPassword = findViewById<TextField1>(R.id.updateNewPassword).getText()
                    confirmPassword = findViewById<TextField1>(R.id.updateConfirmPassword).getText()

                    // 检测密码合法性
                    CheckUtil.checkPasswordV2(newPassword)
                    // Runs only when checkPasswordV2 has passed, because the first exception
                    // leaves the try block.
                    CheckUtil.checkPasswords(newPassword, confirmPassword)
                } catch (e: IllegalArgumentException) {
                    e.message?.let {
                        toast(it)
                    }
                    return
                }
                doReset(phone, newPassword, traceNo)
            }
        })

    }

    /**
     * This only asks that both fields be non-empty; every other rule is checked when save is
     * tapped.
     */
    private fun uploadButtonStatus() {
        val b1 = findViewById<TextField1>(R.id.updateNewPassword).input.text.isNotEmpty()
        val b2 = findViewById<TextField1>(R.id.updateConfirmPassword).input.text.isNotEmpty()
        findViewById<CommonButton>(R.id.saveBtn).isEnabled= b1 && b2
    }

    /**
     * 真正发起重置密码
     */
    private fun doReset(phone: String?, password: String, traceNo: String?) {
        loadingDialog.show()
        // Both callbacks dismiss the dialog. A failure hands its message to toastOnFailed, and a
        // success shows a toast before OKLogout.handleByUser.
        PhoneLoginModel.resetPassword(phone, password, traceNo, success = {
            loadingDialog.dismiss()
            toast("密码重置成功")
            OKLogout.handleByUser()
        }, fail = { msg: String?, state: Int? ->
            loadingDialog.dismiss()
            toastOnFailed(msg)
        })
    }
}
