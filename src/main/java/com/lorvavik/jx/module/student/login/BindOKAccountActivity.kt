/*
 * Lets a student link an account to the phone number passed in the "tel" extra by typing the
 * account and its password. onCreate shows a masked form of that number, sets the login button's
 * first state and wires the listeners. A text change in either field re-runs handleLoginButton,
 * and both the button and the keyboard Done action lead to login. login sends phone, account and
 * password to OKAccountDataInterface.bindOkAccount, and on success it finishes every page held by
 * AppPageRecord and opens the student main screen. The shared loadingDialog is shown when each
 * request starts and dismissed in both callbacks.
 */
package com.lorvavik.jx.module.student.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.PopupWindowCompat

import com.lorvavik.jx.lib.baseutil.AppPageRecord
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.http.toastNetworkError
import com.lorvavik.jx.lib.jpush.OKayPush
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.lib.widget.popwindow.GuidePopWindow
import com.lorvavik.jx.lib.widget.skin.CommonButton
import com.lorvavik.jx.lib.widget.skin.textfield.TextField1
import com.lorvavik.jx.lib.widget.skin.textfield.TextField2
import com.lorvavik.jx.module.account.data.OKAccountDataInterface
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.student.R
import com.lorvavik.phone.im.api.manager.IMManager

class BindOKAccountActivity : OkayBaseActivity() {
    /**
     * Filled from the two fields when login starts and kept afterwards; on success, account is
     * also stored as the last successful login input.
     */
    var account: String? =null
    var psd: String? =null
    var phone: String? =null
    /**
     * Built with the activity itself and reused by every login call, so repeated requests show and
     * dismiss the same dialog.
     */
    private val loadingDialog: OKLoadingDialog = OKLoadingDialog(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_ok_account)
        // A missing extra becomes an empty string, so phone is never null when login passes it
        // with !!, and setBindTips then hides the tip.
        phone = intent.getStringExtra("tel")?: ""
        setBindTips(phone)
        handleLoginButton()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, not only when it is first created.
        OKayPush.registerJPushIDWithDeviceID()
    }

    private fun initListener(){
        findViewById<TextField2>(R.id.tf_phone).setRightClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                showIntroGuide()
            }
        })
        //账号
        findViewById<TextField2>(R.id.tf_phone).input.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                handleLoginButton()
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })
        //密码
        findViewById<TextField1>(R.id.tf_pwd).input.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                handleLoginButton()
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        findViewById<TextField1>(R.id.tf_pwd).input.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                // Only the Done action is handled and consumed; any other action returns false so
                // the editor keeps its default handling. The button's enabled state from
                // handleLoginButton decides between a prompt toast and login, and unlike the
                // button click this path does not go through U.isFastDoubleClick.
                if(p1 == EditorInfo.IME_ACTION_DONE){
                    val manager = p0!!.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    manager.hideSoftInputFromWindow(p0.windowToken, 0)
                    if (null == findViewById<CommonButton>(R.id.cb_login) || !findViewById<CommonButton>(R.id.cb_login).isEnabled) {
                        toast("请输入手机号和密码")
                    } else {
                        login()
                    }
                    return true
                }
                return false
            }

        })

        findViewById<CommonButton>(R.id.cb_login).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Taps that come too quickly after the previous one are dropped, so a quick double
                // tap sends one bind request.
                if (U.isFastDoubleClick())
                    return
                login()
            }
        })
        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                U.hideKeyboard(findViewById<TextField1>(R.id.tf_pwd).input)
                finish()
            }
        })
    }

    fun setBindTips(tel:String?){
        if(TextUtils.isEmpty(tel)) {
            findViewById<TextView>(R.id.tv_tips)?.visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tv_tips)?.visibility = View.VISIBLE
            // Numbers shorter than 11 characters keep the tip hidden. For 12345678901 the first
            // three characters and everything from index 7 on are kept, giving 123****8901; longer
            // input keeps all of its characters after index 7.
            if(tel!!.length >= 11){
                val phone = tel.substring(0, 3) + "****" + tel.subSequence(7, tel.length)
                findViewById<TextView>(R.id.tv_tips)?.text = resources.getString(R.string.student_bind_ok_account_tips, phone)
            } else {
                findViewById<TextView>(R.id.tv_tips)?.visibility = View.INVISIBLE
            }
        }
    }
    private fun handleLoginButton() {
        // The password needs at least 8 characters and the account at least 7. For example, a
        // 7-character account with an 8-character password enables the button, while 6 and 8 leave
        // it disabled.
        if (findViewById<TextField1>(R.id.tf_pwd).input.text.length > 7 && findViewById<TextField2>(R.id.tf_phone).input.text.length > 6) {
            findViewById<CommonButton>(R.id.cb_login).isEnabled = true
        } else {
            findViewById<CommonButton>(R.id.cb_login).isEnabled = false
        }
    }
    private fun login(){
        loadingDialog.show()
        account = findViewById<TextField2>(R.id.tf_phone).input.text.toString()
        psd = findViewById<TextField1>(R.id.tf_pwd).input.text.toString()
        OKAccountDataInterface.bindOkAccount(phone!!,
            account!!,
            psd!!, success = {
                loadingDialog.dismiss()
                toast("绑定成功")

                AppPageRecord.getAll().forEach {
                    it.finish()
                }
                ActRouteUtil.launchStudentMainActivity(this){
                    it.needRefreshToken = false
                    it.loginType = 1
                }
                OKUser.inputAccountWhenLastLoginSuccess = account
                IMManager.conncect()
            }, failed = { msg: String?, state: Int? ->
                loadingDialog.dismiss()
                if (msg == null) {
                    toastNetworkError()
                } else {
                    toast(msg)
                }
            })
    }

    fun showIntroGuide() {
        val popupWindow = GuidePopWindow(this)
        popupWindow.setDrawable(R.drawable.account_tips_two)
        // The horizontal offset is the full screen width. The vertical offset is negative, so the
        // popup is pulled up by its own measured height plus the anchor's height, minus 33dp,
        // relative to the phone field's right view.
        val xOff = U.getPhoneScreenWidth()
        val yOff: Int = -(popupWindow.getContentView().measuredHeight +
                findViewById<TextField2>(R.id.tf_phone).rightView.height - U.dp2px(33))
        PopupWindowCompat.showAsDropDown(popupWindow, findViewById<TextField2>(R.id.tf_phone).rightView, xOff, yOff, Gravity.START)
    }

}
