/*
 * Takes the phone number and trace number produced by the SMS check, collects a new password twice
 * and submits it to ResetPwdModel.resetPassword. onCreate closes the screen if either extra is
 * missing. The save button is enabled only while both fields hold at least eight characters, and a
 * click validates the pair through CheckUtil before doReset runs. A successful reset shows a toast
 * and then calls OKLogout.handleByUser.
 */
package com.lorvavik.jx.module.student.modify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.lorvavik.jx.lib.baseutil.CheckUtil
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.http.toastOnFailed
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.module.base.commonLogic.OKLogout
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.modify.vm.ResetPwdModel
import kotlinx.android.synthetic.main.activity_logged_reset_password.*

class LoggedResetPasswordActivity : OkayBaseActivity() {

    private val loadingDialog: OKLoadingDialog by lazy {
        OKLoadingDialog(this)
    }

    private var phone: String? = null
    private var traceNo: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logged_reset_password)
        // launch accepts nullable values, and a null extra reads back as null here, so a missing
        // phone or trace number ends the activity before any view setup or listener runs.
        phone = intent.getStringExtra(EXT_PHONE)
        if (phone == null) {
            finish()
            return
        }
        traceNo = intent.getStringExtra(EXT_TRACE_NO)
        if (traceNo == null) {
            finish()
            return
        }
        initTitleLayout()
        // Runs once before the listeners attach, so the button's state matches the fields before
        // any typing.
        uploadButtonStatus()
        initListener()
    }


    private fun initTitleLayout() {
        titleLayout.changeUI {
            it.setTitleString("重置密码")
            it.setShowBackArrow(true)
            it.setBackArrowPressed { super.onBackPressed() }
        }
    }

    private fun initListener() {
        updateNewPassword.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                uploadButtonStatus()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        updateConfirmPassword.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                uploadButtonStatus()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        saveBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                U.hideKeyboard(updateNewPassword.input)
                U.hideKeyboard(updateConfirmPassword.input)
                // A failed CheckUtil check surfaces as an IllegalArgumentException. Its message is
                // toasted, and the return leaves onClick without resetting.
                val newPwd = try {
                    val pwd = updateNewPassword.text
                    val confirmPwd = updateConfirmPassword.text
                    CheckUtil.checkPasswordV2(pwd)
                    CheckUtil.checkPasswords(pwd, confirmPwd)
                    // Only reached when both checks pass, so newPwd holds the validated password.
                    pwd
                } catch (e: IllegalArgumentException) {
                    // 格式不正确或其他异常
                    e.message?.let { msg -> toast(msg) }
                    return
                }
                doReset(phone,newPwd,traceNo)
            }
        })

    }

    private fun uploadButtonStatus() {
        // This is a length-only gate. Eight characters in each field enable save; for example, 8
        // and 7 keeps it disabled. Content rules are left to the click handler.
        val checkPwd1 = updateNewPassword.input.text.length >= 8
        val checkPwd2 = updateConfirmPassword.input.text.length >= 8
        saveBtn.isEnabled = checkPwd1 && checkPwd2
    }


    // The phone and trace number are the intent extras checked in onCreate, so they are non-null
    // here despite the nullable types.
    private fun doReset(phone:String?,pwd:String,traceNo:String?){
        loadingDialog.show()
        // On success the dialog closes, the toast shows and the user goes through
        // OKLogout.handleByUser. On failure only the error message is shown and the screen stays
        // open.
        ResetPwdModel.resetPassword(phone,pwd,traceNo,
                success = {
                    loadingDialog.dismiss()
                    toast("密码重置成功")
                    OKLogout.handleByUser()
                },
                failed = { msg, erno ->
                    loadingDialog.dismiss()
                    msg.toastOnFailed()
                }
        )
    }


    companion object {

        private const val EXT_PHONE = "phone"
        private const val EXT_TRACE_NO = "traceNo"

        /**
         * Extras are stored under EXT_PHONE and EXT_TRACE_NO. Passing null for either makes the
         * new activity finish at once in onCreate.
         */
        fun launch(activity: Activity, phone: String?, traceNo: String?) {
            val intent = Intent(activity, LoggedResetPasswordActivity::class.java)
            intent.putExtra(EXT_PHONE, phone)
            intent.putExtra(EXT_TRACE_NO, traceNo)
            activity.startActivity(intent)
        }

    }
}
