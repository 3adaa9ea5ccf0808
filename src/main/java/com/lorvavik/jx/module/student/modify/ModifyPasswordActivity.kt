/*
 * Changes the password from one screen with old, new and confirm fields. Every edit in any field
 * re-runs uploadButtonStatus, which enables the save button only when each field reaches its
 * minimum length. Tapping save hides the keyboard and runs the CheckUtil checks. If they pass, it
 * sends the old and new values through ModifyPwdModel while a loading dialog is shown. A
 * successful change shows a toast and then calls OKLogout.handleByUser, and destroying the screen
 * calls ModifyPwdModel.clear.
 */
package com.lorvavik.jx.module.student.modify

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.lorvavik.jx.lib.baseutil.CheckUtil
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.widget.common.OKTitleLayout
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.lib.widget.skin.CommonButton
import com.lorvavik.jx.lib.widget.skin.textfield.TextField1
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.base.commonLogic.OKLogout
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.student.R
import com.lorvavik.jx.module.student.modify.vm.ModifyPwdModel

class ModifyPasswordActivity : OkayBaseActivity() {

    /**
     * One dialog instance, shown by modifyPwd and dismissed in both of its callbacks.
     */
    private val loading = OKLoadingDialog(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)
        initTitleLayout()
        // Sets the save button from the fields' current contents before any typing, since the
        // watchers only fire on later edits.
        uploadButtonStatus()
        initListener()
    }

    private fun initTitleLayout() {
        findViewById<OKTitleLayout>(R.id.titleLayout).changeUI {
            it.titleString = "修改密码"
            it.showBackArrow = true
            // Uses the superclass back handling directly, skipping any onBackPressed override in
            // this class hierarchy.
            it.backArrowPressed = {
                super.onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        // Calls cancel on the model's shared HttpCancelHandle before base teardown, so a request
        // started from this screen is cancelled through the handle it was registered with.
        ModifyPwdModel.clear()
        super.onDestroy()
    }

    private fun initListener() {

        // All three watchers do the same thing: re-evaluate the save button on every text change.
        findViewById<TextField1>(R.id.updateOldPassword).input.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                uploadButtonStatus()
            }
        })

        findViewById<TextField1>(R.id.updateNewPassword).input.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                uploadButtonStatus()
            }
        })

        findViewById<TextField1>(R.id.updateConfirmPassword).input.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                uploadButtonStatus()
            }
        })

        findViewById<CommonButton>(R.id.saveBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                U.hideKeyboard(findViewById<TextField1>(R.id.updateOldPassword).input)
                U.hideKeyboard(findViewById<TextField1>(R.id.updateNewPassword).input)
                U.hideKeyboard(findViewById<TextField1>(R.id.updateConfirmPassword).input)

                val oldPassword: String
                val newPassword: String
                // The first IllegalArgumentException from reading the fields or from the checks
                // ends the click: its message, if any, is toasted and no request is sent.
                try {
                    oldPassword = findViewById<TextField1>(R.id.updateOldPassword).text
                    newPassword = findViewById<TextField1>(R.id.updateNewPassword).text
                    val confirmPassword: String = findViewById<TextField1>(R.id.updateConfirmPassword).text

                    // Order matters for which message the user sees: new-password rules first,
                    // then new versus old, then new versus confirm.
                    CheckUtil.checkPasswordV2(newPassword)
                    CheckUtil.checkNewOldPasswordsEquals(oldPassword, newPassword)
                    CheckUtil.checkPasswords(newPassword, confirmPassword)
                } catch (illegal: IllegalArgumentException) {
                    illegal.message?.let { toast(it) }
                    return
                }
                // Reached only when every check passed, so both values are assigned here.
                modifyPwd(oldPassword, newPassword)

            }
        })
        findViewById<TextView>(R.id.tv_forget_psd).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Opens the forgot-password flow with this activity as the launching context.
                LoggedForgetPasswordForIdentificationActivity.launch(this@ModifyPasswordActivity)
            }
        })
    }

    private fun uploadButtonStatus() {
        // Old password needs at least 6 characters, new and confirm at least 8. For example,
        // lengths 6, 8 and 7 leave the button disabled, and 6, 8 and 8 enable it.
        val s1 = findViewById<TextField1>(R.id.updateOldPassword).input.text.length >= 6
        val s2 = findViewById<TextField1>(R.id.updateNewPassword).input.text.length >= 8
        val s3 = findViewById<TextField1>(R.id.updateConfirmPassword).input.text.length >= 8
        findViewById<CommonButton>(R.id.saveBtn).isEnabled = s1 && s2 && s3
    }


    /**
     * Both callbacks dismiss the loading dialog. On failure, a null message dismisses it silently
     * without a toast.
     */
    private fun modifyPwd(oldPassword: String, newPassword: String) {
        loading.show()
        ModifyPwdModel.modifyPassword(oldPassword, newPassword, {
            loading.dismiss()
            toast("密码修改成功")
            // The success toast is shown before handing off to the logout logic.
            OKLogout.handleByUser()
        }, { message, _ ->
            loading.dismiss()
            message?.let { toast(it) }
        })
    }
}
