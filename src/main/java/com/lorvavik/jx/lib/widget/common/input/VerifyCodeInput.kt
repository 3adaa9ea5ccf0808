/*
 * Builds a verification-code input: an EditText with a clear icon, an underline and a send button
 * that runs a 60-second countdown. The send listener calls onSendButtonClicked only when the view
 * is not counting down and isSendButtonEnabled is true. startCountDown disables the button, sets
 * the countdown flag, and launches a coroutine that relabels the button each second, then calls
 * onCountDownComplete. cancel stops the countdown early.
 */
package com.lorvavik.jx.lib.widget.common.input

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.skin.SkinResource

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VerifyCodeInput(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val input: EditText
    private var countDownJob: Job? = null
    /**
     * The JvmName renames keep the generated accessors from clashing on the JVM with the explicit
     * setOnCountDownComplete, setOnSendButtonClicked and isCountingDown functions below.
     */
    @set:JvmName("onCountDownComplete") var onCountDownComplete: () -> Unit = {}
    @set:JvmName("onSendButtonClicked") var onSendButtonClicked: () -> Unit = {}
    private val sendButtonEnableColor: Int
    private val sendButtonDisableColor: Int
    @get:JvmName("countingDown") var isCountingDown = false
        private set

    // callers use the function forms (`setOnSendButtonClicked { }`, `isCountingDown()`)
    fun setOnCountDownComplete(block: () -> Unit) { onCountDownComplete = block }
    fun setOnSendButtonClicked(block: () -> Unit) { onSendButtonClicked = block }
    fun isCountingDown() = isCountingDown

    /**
     * Starts false, so send clicks are ignored until enableSendCodeButton(true) is called.
     */
    var isSendButtonEnabled: Boolean = false
        private set

    companion object {
        /**
         * One MainScope is shared by every instance, and its coroutines run on the main thread, so
         * the countdown can update views directly.
         */
        private val pool = MainScope()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.lw_verify_code_input, this, true)
        input = findViewById<EditText>(R.id.input)
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                findViewById<ImageView>(R.id.clear).visibility =
                    if (input.text.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }

            override fun afterTextChanged(editable: Editable?) {}
        })


        val colorNormal = SkinResource.getColor(R.string.skin_c10)
        val colorFocused = SkinResource.getColor(R.string.skin_c1)

        input.setOnFocusChangeListener { _, hasFocus ->
            findViewById<View>(R.id.line).setBackgroundColor(
                if (hasFocus) {
                    colorFocused
                } else {
                    colorNormal
                }
            )
            findViewById<ImageView>(R.id.clear).visibility =
                if (hasFocus && input.text.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        }

        findViewById<ImageView>(R.id.clear).setOnClickListener(
            VerifyCodeInputClearClickListener(
                500,
                this
            )
        )
        findViewById<TextView>(R.id.sendBtn).setOnClickListener(
            VerifyCodeInputSendClickListener(
                500,
                this
            )
        )
        sendButtonEnableColor = SkinResource.getColor(R.string.skin_c1)
        sendButtonDisableColor = Color.parseColor("#BCC3CA")
    }

    @SuppressLint("SetTextI18n")
    fun startCountDown() {
        // Stops any running countdown first, so two jobs never write the label at once.
        cancel()
        // Must run before the flag is set, because enableSendCodeButton returns early while
        // counting down.
        enableSendCodeButton(false)
        this.isCountingDown = true
        countDownJob = pool.launch {
            repeat(60) {
                // it runs from 0 to 59, so the label counts from 60 down to 1 before the loop ends
                // about 60 seconds later.
                findViewById<TextView>(R.id.sendBtn).text = "${60 - it}s后重新发送"
                delay(1000)
            }
            findViewById<TextView>(R.id.sendBtn).text = "获取验证码"
            // The button stays in its disabled state here; onCountDownComplete is where a caller
            // can re-enable it.
            isCountingDown = false
            countDownJob = null
            onCountDownComplete.invoke()
        }
    }

    fun enableSendCodeButton(enable: Boolean) {
        // Calls made during a countdown are ignored, so neither the enabled flag nor the color
        // changes until it ends or cancel runs.
        if (isCountingDown) return

        this.isSendButtonEnabled = enable
        findViewById<TextView>(R.id.sendBtn).setTextColor(
            if (enable) {
                sendButtonEnableColor
            } else {
                sendButtonDisableColor
            }
        )
    }

    fun cancel() {
        countDownJob?.cancel()
        countDownJob = null
        this.isCountingDown = false
    }
}
