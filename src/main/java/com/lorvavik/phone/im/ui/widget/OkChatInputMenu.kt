/*
 * Combines an OkChatInputField with an extend panel holding an OkExtendMenu, and forwards their
 * events to one OkChatInputMenuListener. Send and edit-text events arrive through the field's
 * listener. Touching or focusing the edit text hides the panel before the outer listener is told.
 * Extend-menu items are matched by their tvName text to the photo and capture callbacks. Child
 * views are looked up in the inflated layout before it is added; a missing id leaves a field null,
 * and calls through it do nothing.
 */
package com.lorvavik.phone.im.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import com.lorvavik.phone.im.ui.R

class OkChatInputMenu constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    private var contentView: View? = null
    private var inputField: OkChatInputField? = null
    private var extendContainer: FrameLayout? = null
    private var extendMenu: OkExtendMenu? = null
    private var inputMenuListener: OkChatInputMenuListener? = null

    init {
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.layout_okchat_input_menu, this, false)
        inputField = contentView?.findViewById(R.id.input_field)
        extendContainer = contentView?.findViewById(R.id.fl_extend)
        extendMenu = contentView?.findViewById(R.id.okextendMenu)
        addView(contentView)
        // The inner wiring happens at construction, so an outer listener registered later receives
        // events from then on; earlier ones are dropped by the null checks.
        initSubListener()
    }

    interface OkChatInputMenuListener {
        fun onSendBtnClicked(content: String)

        fun onEditTextClicked()

        fun onPhotoSelect()

        fun onPicCapture()

    }


    fun setExtendData(list: List<OkExtendMenu.OkExtendMenuBean>?) {
        extendMenu?.setData(list)
    }


    fun registerOkChatInputMenuListener(listener: OkChatInputMenuListener?) {
        inputMenuListener = listener
    }

    private fun initSubListener() {
        registerInputMenuListener()

        // Only the two listed names trigger a callback; any other name is ignored.
        initOnItemClick { bean ->
            when (bean?.tvName) {
                "相册" -> {
                    inputMenuListener?.onPhotoSelect()
                }
                "拍摄" -> {
                    inputMenuListener?.onPicCapture()

                }
                else -> {}
            }

        }
    }

    private fun initOnItemClick(listener: (OkExtendMenu.OkExtendMenuBean) -> Unit) {
        extendMenu?.initOnItemClick(listener)
    }

    private fun registerInputMenuListener() {
        inputField?.registerInputMenuListener(object: OkChatInputField.InputPrimaryMenuListener {
            override fun onSendBtnClicked(content: String) {
                if (inputMenuListener != null) {
                    inputMenuListener!!.onSendBtnClicked(content)
                }
            }

            override fun onToggleExtendClicked() {
                // The extend button's toggle only flips the panel here; the outer listener is not
                // told.
                toggleExtendContainer()
            }

            override fun onEditTextClicked() {
                handleExtendContainerVisible(false)
                if (inputMenuListener != null) {
                    inputMenuListener!!.onEditTextClicked()
                }
            }
        })
    }

    private fun toggleExtendContainer() {
        // A null container falls through to the show branch, which then does nothing.
        if (extendContainer != null && extendContainer!!.visibility == View.VISIBLE) {
            handleExtendContainerVisible(false)
        } else {
            handleExtendContainerVisible(true)
        }
    }

    fun handleExtendContainerVisible(show: Boolean) {
        if (show) {
            extendContainer?.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
            extendContainer?.visibility = View.GONE
        }
    }

    fun hideKeyboard() {
        // Unlike the field's hideKeyBoard, this uses this view's own window token with no flags
        // and does not check the soft input mode.
        clearFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    fun clearInputFieldText() {
        inputField?.clearInputFieldText()
    }

    fun getInPutEditText(): EditText? {
        return inputField?.getInPutEditText()
    }
}
