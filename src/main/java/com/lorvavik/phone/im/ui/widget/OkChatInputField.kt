/*
 * A chat input bar. It inflates its layout into itself and wires the send button, the extend
 * button and the edit text to an InputPrimaryMenuListener that the owner registers. Send passes
 * the current text. The extend button hides the soft keyboard and reports the toggle 50 ms later.
 * Both a click on the edit text and the edit text gaining focus report onEditTextClicked. The send
 * button is enabled only while the text is non-empty. Events that arrive while no listener is set
 * are dropped.
 */
package com.lorvavik.phone.im.ui.widget

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.lorvavik.phone.im.ui.R

class OkChatInputField constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    var inputMenuListener: InputPrimaryMenuListener? = null
    var inputMethodManager: InputMethodManager? = null

    var contentView: View? = null

    init {
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.layout_okchat_input_field, this, false)
        // The view must be added before initListener, because findViewById searches children;
        // otherwise every ?. call skips its wiring.
        addView(contentView)
        initMethodManager()
        initListener()
    }

    // 输入菜单的监听，需要实现三个底层的事件点击
    interface InputPrimaryMenuListener {
        fun onToggleExtendClicked()
        fun onSendBtnClicked(content: String)
        fun onEditTextClicked()
    }

    fun registerInputMenuListener(listener: InputPrimaryMenuListener?) {
        inputMenuListener = listener
    }

    fun initListener() {



        //     发送按钮的点击监听
        findViewById<TextView>(R.id.btn_send)?.setOnClickListener { view ->
            if (inputMenuListener != null) {
                // The text is sent as typed, without trimming, and the field is not cleared here;
                // the owner calls clearInputFieldText.
                val content = findViewById<EditText>(R.id.et_input)?.text!!.toString()
                inputMenuListener!!.onSendBtnClicked(content)
            }
        }

        //     加号按钮的点击监听
        findViewById<Button>(R.id.btn_extend)?.setOnClickListener {
            if (context != null) {
                // The view's context must be an Activity, or this cast throws.
                hideKeyBoard(context as Activity)
                // The toggle is posted on the button's queue 50 ms after the hide request.
                findViewById<Button>(R.id.btn_extend)?.postDelayed({
                    if (inputMenuListener != null) inputMenuListener!!.onToggleExtendClicked()
                }, 50)
            }
        }



        //      点击EditText事件
        findViewById<EditText>(R.id.et_input)?.setOnClickListener { view ->
            if (inputMenuListener != null) {
                inputMenuListener!!.onEditTextClicked()
            }
        }

        // Focus gain reports the same callback as a click, whatever caused the focus.
        findViewById<EditText>(R.id.et_input)?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (inputMenuListener != null) inputMenuListener!!.onEditTextClicked()
            }
        }

        findViewById<EditText>(R.id.et_input)?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Typing one character gives a length of 1 and enables send; deleting it gives 0
                // and disables send.
                val chartNumber = findViewById<EditText>(R.id.et_input)?.text?.length

                if (chartNumber!! > 0) {
                    findViewById<TextView>(R.id.btn_send)?.isEnabled = true
                } else {
                    findViewById<TextView>(R.id.btn_send)?.isEnabled = false
                }
            }
        })

        findViewById<EditText>(R.id.et_input)?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND//发送
                    || event != null && KeyEvent.KEYCODE_ENTER == event.keyCode) {//回车按钮
            }
            // Returning false leaves every editor action, Send and Enter included, to the default
            // handling.
            false
        }
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyBoard(activity: Activity?) {
        if (activity == null)
            return
        // The whole mode is compared, so a hidden state combined with an adjust flag does not
        // count as equal and the method goes on to hide.
        val softInputMode = activity.window.attributes.softInputMode
        if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            return

        // 隐藏键盘
        if (activity.currentFocus != null)
            inputMethodManager?.hideSoftInputFromWindow(
                    activity.currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
            )
    }

    fun initMethodManager() {
        // The nullable cast allows a missing service; hideKeyBoard then does nothing through the
        // ?. call.
        inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    }

    fun clearInputFieldText() {
        findViewById<EditText>(R.id.et_input)?.setText("")
    }

    fun getInPutEditText(): EditText? {
        return findViewById(R.id.et_input)
    }
}
