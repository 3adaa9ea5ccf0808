/*
 * Runs a phone-number registration screen: the user enters a number, requests a verification code,
 * then submits the number and code to register. Text watchers on the two fields decide whether the
 * code-request label and the register button are usable, and clicks hand the input to a
 * PhoneVerificationPresenter. The presenter's listener calls back here to start a 60-second resend
 * countdown, show an error, or open the next screen. The countdown state in counting,
 * countInterrupt and countTime is shared between the phone watcher and the posted timer ticks. A
 * local broadcast with a fixed action, registered in onCreate and unregistered in onDestroy, lets
 * a successful registration finish this activity.
 */
package com.lorvavik.jx.module.student.register

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.lib.widget.skin.CommonButton
import com.lorvavik.jx.lib.widget.skin.OKTextView
import com.lorvavik.jx.lib.widget.skin.SkinResource
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.R
import com.lorvavik.phone.im.api.manager.IMManager

class PhoneRegisterActivity : OkayBaseActivity() {
    private lateinit var phoneEditText: EditText
    private lateinit var identifyEditText: EditText
    private lateinit var identifyRightTextView: TextView
    private lateinit var presenter: PhoneVerificationPresenter
    private lateinit var registerButton: CommonButton
    private lateinit var finishReceiver: FinishReceiver
    private lateinit var localBroadcastManager: LocalBroadcastManager

    /**
     * True from startCounting until the countdown ends. While it is true, phone edits keep the
     * code label disabled even for an 11-character number.
     */
    private var counting = false
    /**
     * Set by cancelCounting and read only at the next timer tick, so a running countdown stops
     * within about one second rather than at once.
     */
    private var countInterrupt = false
    /**
     * Seconds left before a new code can be requested. startCounting resets it to 60.
     */
    private var countTime = 60

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_register)
        initViews()
        // The watchers set up in initViews read presenter, so it must be assigned before any text
        // change reaches them. View state restoration runs after onCreate returns, so this order
        // holds.
        presenter = PhoneVerificationPresenter()
        presenter.identifyListener = object : PhoneVerificationPresenter.IdentifyCodeListener {
            override fun onIdentifyResponse() {
                toast("验证码已发送")
                // The 60-second lock starts only after a send succeeds. The click handler has
                // already disabled the label while the request was in flight.
                startCounting()
            }

            override fun onIdentifyFailed(failMessage: String?, failCode: Int?) {
                toast(failMessage ?: "验证码发送失败")
                // On failure the label is enabled again right away so the user can retry, and no
                // countdown runs.
                enableIdentifyView()
            }

            // When registered is true, this opens the success screen, connects IM and broadcasts
            // the finish action, which closes this activity. When it is false, it passes the
            // presenter's phone number and registerSign to the info-complete screen and stays
            // open.
            override fun onRegisterResponse(registered: Boolean) {
                if (registered) {
                    startActivity(Intent(this@PhoneRegisterActivity, RegisterSuccessActivity::class.java))
                    //连接IM
                    IMManager.conncect()
                    sendFinishBroadcast()
                } else {
                    val intent = Intent(this@PhoneRegisterActivity, RegisterInfoCompleteActivity::class.java)
                    intent.putExtra("phone", presenter.registerPhoneNumber)
                    intent.putExtra("registerSign", presenter.registerSign)
                    startActivity(intent)
                }

                // The register click disabled the button before sending, so both callbacks enable
                // it again.
                registerButton.isEnabled = true
            }

            override fun onRegisterFailed(failMessage: String?, failCode: Int?) {
                toast(failMessage ?: "注册失败，请稍后再试")
                registerButton.isEnabled = true
            }
        }

        // The same action string is used by sendFinishBroadcast, so this activity receives its own
        // broadcast.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.lorvavik.jx.module.register.CustomFinish")
        finishReceiver = FinishReceiver()
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(finishReceiver, intentFilter)

    }

    override fun onDestroy() {
        super.onDestroy()
        // This only raises the interrupt flag. A tick that is already posted still runs once more.
        cancelCounting()
        // The listener is cleared so the presenter holds no reference back to this activity once
        // it is destroyed.
        presenter.identifyListener = null
        localBroadcastManager.unregisterReceiver(finishReceiver)
    }

    private fun initViews() {
        findViewById<ImageButton>(R.id.phone_register_back_arrow).setOnClickListener {
            finish()
        }
        //----------手机号---------
        phoneEditText = findViewById(R.id.phone_register_phone_number)
        val clearPhoneImageView = findViewById<ImageView>(R.id.phone_register_phone_number_clear)
        val phoneNumberBottomLine = findViewById<View>(R.id.phone_register_phone_number_bottom_line)
        clearPhoneImageView.setOnClickListener { phoneEditText.setText("") }

        phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val phone = phoneEditText.text
                clearPhoneImageView.visibility =
                    if (phone.isNotEmpty()) View.VISIBLE else View.INVISIBLE

                // Example: an 11-character number while no countdown runs enables the label. A 10-
                // or 12-character number disables it, and so does any number while counting is
                // true.
                if (!counting && phone.toString().length == 11) {
                    enableIdentifyView()
                } else {
                    disableIdentifyView()
                }
                // The button needs both a number the presenter accepts and at least 4 code
                // characters. The code watcher applies the same two checks, so an edit to either
                // field gives the same result.
                if (presenter.isMobileLegal(phone.toString())) {
                    registerButton.isEnabled = identifyEditText.text.toString().length >= 4
                } else {
                    registerButton.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // The skin colours mark the focused field's underline. The clear icon shows only when the
        // field has focus and holds text.
        phoneEditText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                phoneNumberBottomLine.setBackgroundColor(SkinResource.getColor(R.string.skin_c1))
            } else {
                phoneNumberBottomLine.setBackgroundColor(SkinResource.getColor(R.string.skin_c10))
            }
            clearPhoneImageView.visibility =
                if (hasFocus && phoneEditText.text.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        }
        //----------验证码-----------
        identifyEditText = findViewById(R.id.phone_register_identify_code)
        identifyRightTextView = findViewById(R.id.phone_register_identify_code_right_text)
        val identifyBottomLine = findViewById<View>(R.id.phone_register_identify_code_bottom_line)
        val clearVCodeImageView = findViewById<ImageView>(R.id.phone_register_identify_code_clear)
        clearVCodeImageView.setOnClickListener { identifyEditText.setText("") }
        identifyEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val identifyCode = identifyEditText.text.toString()
                clearVCodeImageView.visibility =
                    if (identifyCode.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                // Example: a 3-character code always disables the button. A 4-character code
                // enables it only if the phone number passes isMobileLegal.
                if (identifyCode.length >= 4) {
                    val phone = phoneEditText.text.toString()
                    registerButton.isEnabled = presenter.isMobileLegal(phone)
                } else {
                    registerButton.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        identifyEditText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                identifyBottomLine.setBackgroundColor(SkinResource.getColor(R.string.skin_c1))
            } else {
                identifyBottomLine.setBackgroundColor(SkinResource.getColor(R.string.skin_c10))
            }
            clearVCodeImageView.visibility =
                if (hasFocus && identifyEditText.text.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        }

        // The network check comes first. The presenter then validates and stores the number, and
        // the label is disabled before the request so a second tap cannot send again while it is
        // in flight.
        identifyRightTextView.setOnClickListener {
            if (!U.isNetworkAvailable()) {
                toast("网络不给力")
                return@setOnClickListener
            }
            val phone = phoneEditText.text.toString()
            if (presenter.setPhoneNumberForIdentify(phone)) {
                disableIdentifyView()
                presenter.requestVerification()
            } else {
                toast("手机号输入错误")
            }
        }

        //----------隐私协议-----------
        val privacy = findViewById<OKTextView>(R.id.privacy)
        privacy.setOnClickListener {
            // Skips the click when isFastDoubleClick reports a repeated tap, so one tap cannot
            // open the page twice.
            if (U.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Both agreement links open the same page and differ only in the config_sign query
            // value.
            ActRouteUtil.launchWebActivity(
                "${OkayUrls.h5Host}plusapi/pages/useragreement?config_sign=PRIVACY_PROTOCOL&product_id=3",
                "") {}
        }

        val userProtocol = findViewById<OKTextView>(R.id.user_protocol)
        userProtocol.setOnClickListener {
            if (U.isFastDoubleClick()) {
                return@setOnClickListener
            }
            ActRouteUtil.launchWebActivity(
                "${OkayUrls.h5Host}plusapi/pages/useragreement?config_sign=USER_PROTOCOL&product_id=3",
                "") {}
        }

        //---------注册------------
        registerButton = findViewById(R.id.phone_register_button)
        // The checks run in a fixed order: network, then the agreement checkbox, then the
        // presenter's identify state, and only then are the code and number handed over.
        registerButton.setOnClickListener {
            if (!U.isNetworkAvailable()) {
                toast("网络不给力")
                return@setOnClickListener
            }
            if (isPrivacyAgreed()) {
                // Registration is refused unless the presenter holds a number from the code
                // request and its identifySuccess flag is set.
                if (TextUtils.isEmpty(presenter.identifyPhoneNumber) || !presenter.identifySuccess) {
                    toast("验证码输入错误")
                } else {
                    presenter.registerIdentifyCode = identifyEditText.text.toString()
                    // If the presenter rejects the number, nothing is shown and the button stays
                    // enabled.
                    if (presenter.setPhoneNumberForRegister(phoneEditText.text.toString())) {
                        it.isEnabled = false
                        presenter.requestRegister()
                    }
                }
            } else {
                showPrivacyAgreementHint()
            }
        }
    }

    private fun isPrivacyAgreed(): Boolean {
        // The checkbox is looked up on each call and is not cached in a field.
        val checkBox = findViewById<CheckBox>(R.id.checkbox_agree)
        return checkBox.isChecked
    }

    private fun showPrivacyAgreementHint() {
        toast("请阅读并勾选协议")
    }

    /**
     * Setting isClickable false after setOnClickListener is what actually blocks clicks. Colour
     * alone would not stop them.
     */
    private fun enableIdentifyView() {
        identifyRightTextView.setTextColor(Color.parseColor("#FF45C4D9"))
        identifyRightTextView.isClickable = true
    }

    private fun disableIdentifyView() {
        identifyRightTextView.setTextColor(Color.parseColor("#FFBCC3CA"))
        identifyRightTextView.isClickable = false
    }

    /**
     * The fields are reset before the first tick is posted, so an earlier interrupt flag cannot
     * stop the new countdown.
     */
    private fun startCounting() {
        disableIdentifyView()
        counting = true
        countInterrupt = false
        countTime = 60
        identifyRightTextView.text = "${countTime}s重新发送"
        countDown()
    }

    /**
     * Each call posts one tick 1000 ms later. The tick decrements countTime and then finishes or
     * posts the next tick. Example: starting at 60, the first tick shows 59s and the 60th tick
     * reaches 0. The zero check comes before the interrupt check.
     */
    private fun countDown() {
        identifyRightTextView.postDelayed({
            countTime--
            if (countTime == 0) {
                enableIdentifyView()
                identifyRightTextView.text = "获取验证码"
                counting = false
            } else if (countInterrupt) {
                enableIdentifyView()
                identifyRightTextView.text = "获取验证码"
                countInterrupt = false
                counting = false
            } else {
                identifyRightTextView.text = "${countTime}s重新发送"
                countDown()
            }
        }, 1000)
    }

    private fun cancelCounting() {
        countInterrupt = true
    }

    /**
     * The intent carries only the action. Any receiver registered on this LocalBroadcastManager
     * for that action gets it.
     */
    private fun sendFinishBroadcast() {
        val intent = Intent()
        intent.action = "com.lorvavik.jx.module.register.CustomFinish"
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Finishes the activity on any matching broadcast and ignores the intent's contents.
     */
    inner class FinishReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }
}
