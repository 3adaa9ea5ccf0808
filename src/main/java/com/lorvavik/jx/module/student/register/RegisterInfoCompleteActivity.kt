/*
 * Collects a name, gender, grade and region for a phone registration. Each choice is stored on a
 * PhoneInfoRegisterPresenter, and after every change the register button is re-enabled from
 * isInfoComplete. Grade data is requested when the screen opens, and three flags record whether
 * that request is running, whether it succeeded and whether a tap is waiting for it. A successful
 * register starts RegisterSuccessActivity and sends a local broadcast; this activity listens for
 * that broadcast and finishes itself when it arrives. When an EditText holds focus, the picker
 * rows hide the keyboard and click themselves again after a delay.
 */
package com.lorvavik.jx.module.student.register

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lorvavik.jx.lib.baseutil.ext.hideKeyboard
import com.lorvavik.jx.lib.widget.skin.CommonButton
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.base.ui.util.classinfo.ClassInfoSelectUtil
import com.lorvavik.jx.module.base.ui.util.gender.GenderSelectUtil
import com.lorvavik.jx.module.base.ui.util.region.RegionPopwindowAllAreaUtil
import com.lorvavik.jx.module.base.ui.util.region.SelectRegionCallback
import com.lorvavik.jx.module.student.R

class RegisterInfoCompleteActivity : OkayBaseActivity() {

    /**
     * Registered in onCreate and unregistered in onDestroy, so each registration is matched by
     * exactly one unregister.
     */
    private lateinit var finishReceiver: FinishReceiver

    /**
     * True while an initGradeInfo request is running; a grade-row tap then only swaps in the
     * spinner and starts no second request.
     */
    private var gradeLoading = false
    private var gradeLoadSuccess = false
    /**
     * Set when a grade-row tap comes after a failed load; whichever callback arrives next opens
     * the picker and clears the flag.
     */
    private var needShowGradeDialog = false

    private lateinit var localBroadcastManager: LocalBroadcastManager
    internal lateinit var registerPresenter: PhoneInfoRegisterPresenter
    internal lateinit var genderTextView: TextView
    internal lateinit var gradeTextView: TextView
    internal lateinit var areaTextView: TextView
    private lateinit var gradeProgress: ProgressBar
    internal lateinit var registerButton: CommonButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_info_complete)

        // initViews runs first, so the views that the grade callbacks update are already bound.
        initViews()
        requestGradeInfo()

        RegionPopwindowAllAreaUtil.getInstance().initRegionJsonData()
        // The click handlers set up in initViews read registerPresenter only when they fire, and
        // that is after this assignment.
        registerPresenter = PhoneInfoRegisterPresenter(intent.getStringExtra("phone"), intent.getStringExtra("registerSign"))
        registerPresenter.listener = object : PhoneInfoRegisterPresenter.RegisterResponseListener {
            override fun onResponse(isSuccess: Boolean, failMessage: String?, failCode: Int?) {
                if (isSuccess) {
                    val intent = Intent(this@RegisterInfoCompleteActivity, RegisterSuccessActivity::class.java)
                    startActivity(intent)
                    sendFinishBroadcast()
                } else {
                    toast(failMessage ?: "注册失败，请稍后再试")
                    // The button was disabled when it was clicked; it is re-enabled here so the
                    // user can retry after a failure.
                    registerButton.isEnabled = true
                }
            }
        }

        val filter = IntentFilter()
        // Uses the same action string as sendFinishBroadcast, so this receiver catches this
        // screen's own success broadcast.
        filter.addAction("com.lorvavik.jx.module.register.CustomFinish")
        finishReceiver = FinishReceiver()
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(finishReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the listener, which refers to this activity, so a response that arrives later
        // does not start a screen or touch views from a destroyed activity.
        registerPresenter.listener = null
        localBroadcastManager.unregisterReceiver(finishReceiver)
    }

    private fun requestGradeInfo() {
        gradeLoading = true
        ClassInfoSelectUtil.getInstance().initGradeInfo(object : ClassInfoSelectUtil.RequestCallback {
            override fun onSuccess() {
                gradeLoadSuccess = true
                gradeLoading = false
                gradeTextView.visibility = View.VISIBLE
                gradeProgress.visibility = View.GONE
                if (needShowGradeDialog) {
                    showGradeDialog()
                    needShowGradeDialog = false
                }
            }

            // A pending tap still opens the picker after a failure; what the picker then offers is
            // up to ClassInfoSelectUtil.
            override fun onFailed() {
                gradeLoadSuccess = false
                gradeLoading = false
                gradeTextView.visibility = View.VISIBLE
                gradeProgress.visibility = View.GONE
                if (needShowGradeDialog) {
                    showGradeDialog()
                    needShowGradeDialog = false
                }
            }
        })
    }

    private fun showGradeDialog() {
        // The stored gradeId is passed as the current selection. Only the stage index among all
        // stages and the grade index within the stage are kept; gradeIndexInAll is dropped.
        ClassInfoSelectUtil.getInstance().showGradePicker(this, registerPresenter.gradeId, object : ClassInfoSelectUtil.GradeSelectCallback {
            override fun selectOk(grade: String?, gradeIndexInAll: Int, stageIndexInAll: Int, gradeIndexInStage: Int) {
                gradeTextView.text = grade
                registerPresenter.stageId = stageIndexInAll
                registerPresenter.gradeId = gradeIndexInStage
                // The label colour changes once a value is chosen, marking the field as filled.
                gradeTextView.setTextColor(Color.parseColor("#FF868B97"))
                registerButton.isEnabled = registerPresenter.isInfoComplete()
            }

        })
    }

    private fun initViews() {
        genderTextView = findViewById(R.id.register_complete_gender_text)
        gradeTextView = findViewById(R.id.register_complete_grade_text)
        areaTextView = findViewById(R.id.register_complete_area_text)
        gradeProgress = findViewById(R.id.register_complete_grade_progress)

        val nameEdit = findViewById<EditText>(R.id.register_info_complete_name_edit)
        findViewById<ImageButton>(R.id.register_info_complete_back_arrow).setOnClickListener { finish() }
        nameEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // If s is null, Kotlin's toString on a nullable receiver yields the text "null".
                registerPresenter.name = s.toString()
                registerButton.isEnabled = registerPresenter.isInfoComplete()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        registerButton = findViewById<CommonButton>(R.id.register_info_complete_button)

        registerButton.setOnClickListener {
            // A validation message blocks the request and is shown as a toast instead.
            val notAvailable = registerPresenter.infoNotAvailableMessage()
            if (notAvailable != null) {
                toast(notAvailable)
                return@setOnClickListener
            }
            // Disabled before register() so repeated taps cannot send parallel requests; only the
            // failure branch of the listener turns it back on.
            registerButton.isEnabled = false
            registerPresenter.register()
        }

        findViewById<FrameLayout>(R.id.register_info_complete_gender_wrapper).setOnClickListener {
            // When the keyboard was up, the delayed performClick runs this handler again and the
            // current pass stops here.
            if (waitHideKeyBoardRetryDoing(it) { it.performClick() }) {
                return@setOnClickListener
            }
            GenderSelectUtil.showGenderPopupWindow(this, object : GenderSelectUtil.GenderSelectCallback {
                override fun selectGender(gender: Int) {
                    // Codes 1 and 2 set the label; any other value leaves the label unchanged but
                    // is still stored on the presenter.
                    when (gender) {
                        1 -> genderTextView.text = "男"
                        2 -> genderTextView.text = "女"
                    }
                    registerPresenter.gender = gender
                    genderTextView.setTextColor(Color.parseColor("#FF868B97"))
                    registerButton.isEnabled = registerPresenter.isInfoComplete()
                }
            })
        }

        findViewById<FrameLayout>(R.id.register_info_complete_grade_wrapper).setOnClickListener {
            if (waitHideKeyBoardRetryDoing(it) { it.performClick() }) {
                return@setOnClickListener
            }
            // There are three cases: a load is in progress, so only the spinner is shown; the data
            // is loaded, so the picker opens; or the last load failed, so the tap is remembered
            // and a new request starts.
            if (gradeLoading) {
                gradeTextView.visibility = View.GONE
                gradeProgress.visibility = View.VISIBLE
            } else if (gradeLoadSuccess) {
                showGradeDialog()
            } else {
                gradeTextView.visibility = View.GONE
                gradeProgress.visibility = View.VISIBLE
                needShowGradeDialog = true
                requestGradeInfo()
            }
        }

        findViewById<FrameLayout>(R.id.register_info_complete_area_wrapper).setOnClickListener {
            if (waitHideKeyBoardRetryDoing(it) { it.performClick() }) {
                return@setOnClickListener
            }
            // "0" is passed as the current code when no region has been picked yet.
            RegionPopwindowAllAreaUtil.getInstance().showRegionPicker(this, registerPresenter.regionCode ?: "0", object : SelectRegionCallback {
                override fun selectOk(code: String?, area: String?) {
                    areaTextView.text = area
                    areaTextView.setTextColor(Color.parseColor("#FF868B97"))
                    registerPresenter.regionCode = code
                    registerButton.isEnabled = registerPresenter.isInfoComplete()
                }

                // Cancelling keeps the previous region and leaves the button state unchanged.
                override fun selectCancle() {
                }
            })
        }
    }

    private fun sendFinishBroadcast() {
        // The broadcast reaches FinishReceiver from onCreate, which finishes this activity after
        // RegisterSuccessActivity has been started.
        val intent = Intent()
        intent.action = "com.lorvavik.jx.module.register.CustomFinish"
        localBroadcastManager.sendBroadcast(intent)
    }

    // If an EditText has focus, hides the keyboard and reruns the action shortly after; returns true in that case.
    internal fun waitHideKeyBoardRetryDoing(view: View, doing: () -> Unit): Boolean {
        // A null currentFocus makes isInstance return false, so the action then runs at once.
        return if (EditText::class.java.isInstance(currentFocus)) {
            hideKeyboard()
            // The 100 ms delay gives the keyboard time to hide before the action runs again.
            view.postDelayed({ doing() }, 100)
            true
        } else {
            false
        }
    }

    /**
     * Declared inner so that onReceive can call finish on the enclosing activity; the broadcast's
     * context and intent are ignored.
     */
    inner class FinishReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            this@RegisterInfoCompleteActivity.finish()
        }
    }
}
