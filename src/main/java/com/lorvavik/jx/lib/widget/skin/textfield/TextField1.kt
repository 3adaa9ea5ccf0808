/*
 * A framed input built from layout_textfield1: an EditText with a clear button, an optional eye
 * toggle for password visibility, and a bottom line recoloured on focus. The constructor inflates
 * the layout and wires the listeners. It then reads XML attributes into uiInfo and applies them
 * through onUIInfoChanged. Callers who change uiInfo later must call notifyUIChanged to apply it
 * again. The clear button follows the text length through a TextWatcher and the focus state
 * through the focus listener, while isShow carries the eye toggle's state between taps and starts
 * from the password attribute.
 */
package com.lorvavik.jx.lib.widget.skin.textfield

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.skin.SkinResource
import com.lorvavik.jx.lib.widget.utils.setPasswordType

class TextField1 : FrameLayout {
    /**
     * Settings pushed into the views by onUIInfoChanged; editing them has no effect until
     * notifyUIChanged is called.
     */
    val uiInfo = UIInfo()

    private val contentView: View
    val input: EditText
    private val close: View

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_textfield1, this, false)
        input = contentView.findViewById(R.id.input)
        close = contentView.findViewById(R.id.close)
        addView(contentView)

        // Registered before the attributes are applied, so the setText in onUIInfoChanged already
        // triggers it and shows the clear button when the preset text is non-empty.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val length = input.text.length
                // An empty field hides the clear button with GONE, while the focus listener below
                // uses INVISIBLE.
                if (length > 0) close.visibility = VISIBLE else close.visibility = GONE
            }
        })
        close.setOnClickListener {
            input.setText("")
        }

        val hideEye = findViewById<ImageView>(R.id.hide_eye)
        // Each tap flips between the two password modes; see showPwd for the pairing of state and
        // icon.
        hideEye.setOnClickListener {
            val editText =input
            val showImageView =findViewById<ImageView>(R.id.hide_eye)
            showPwd(editText, showImageView)
        }

        setUIInfoFromAttribute(attrs)

        input.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<View>(R.id.bottomLine).setBackgroundColor(SkinResource.getColor(R.string.skin_c1))
            } else {
                findViewById<View>(R.id.bottomLine).setBackgroundColor(SkinResource.getColor(R.string.skin_c10))
            }

            // Losing focus hides the clear button even when text remains; it comes back on focus
            // if the field is not empty.
            close.visibility = if (hasFocus && input.text.isNotEmpty()) VISIBLE else INVISIBLE
        }
        // Starts in the unfocused colour, since the focus listener only runs on a later focus
        // change.
        findViewById<View>(R.id.bottomLine).setBackgroundColor(SkinResource.getColor(R.string.skin_c10))
    }

    private fun setUIInfoFromAttribute(attrs: AttributeSet?) {
        // Without attributes, uiInfo keeps its defaults and onUIInfoChanged is not called, so the
        // EditText keeps the layout's own input type, hint and filters.
        if (attrs == null) return
        val array = context.obtainStyledAttributes(attrs, R.styleable.TextField1)

        uiInfo.hint = array.getString(R.styleable.TextField1_tf1_hint)
        uiInfo.hintSmall = array.getString(R.styleable.TextField1_tf1_hintSmall)
        uiInfo.hintSmallSize = array.getInteger(R.styleable.TextField1_tf1_hintSmallSize, 10)
        uiInfo.text = array.getString(R.styleable.TextField1_tf1_text)
        uiInfo.isNumberInput = array.getBoolean(R.styleable.TextField1_tf1_type_number, false)
        uiInfo.isPasswordInput = array.getBoolean(R.styleable.TextField1_tf1_type_password, false)
        uiInfo.maxLength = array.getInt(R.styleable.TextField1_tf1_max_length, -1)
        uiInfo.showEye = array.getBoolean(R.styleable.TextField1_tf1_show_eye, false)
        // A password field starts with isShow true, so the first eye tap takes the first branch in
        // showPwd.
        isShow = uiInfo.isPasswordInput

        array.recycle()

        onUIInfoChanged()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is forced to exactly the inflated content's layout height, whatever the parent
        // asks; width is measured as given.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(contentView.layoutParams.height, MeasureSpec.EXACTLY)
        )
    }

    private fun onUIInfoChanged() {
        if (uiInfo.isNumberInput) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // The password branch runs after the number branch and replaces its type with a text
        // password; without a password the number or text type chosen above stays.
        if (uiInfo.isPasswordInput) {
            setPasswordType(input, false)
        }
        // Any maxLength of zero or less, including the default -1, installs an unlimited
        // LengthFilter; either way the new array replaces all filters set before.
        if (uiInfo.maxLength > 0) {
            input.filters = arrayOf(InputFilter.LengthFilter(uiInfo.maxLength))
        } else {
            input.filters = arrayOf(InputFilter.LengthFilter(Int.MAX_VALUE))
        }
        // Overwrites whatever the user typed with uiInfo.text, so notifyUIChanged also resets the
        // content.
        input.setText(uiInfo.text ?: "")
        if (uiInfo.hintSmall.isNullOrEmpty()) {
            input.hint = uiInfo.hint ?: ""
        } else {
            val hint = uiInfo.hint ?: ""
            // Example: hint "Phone" and hintSmall " (optional)" give a 16-character text; the span
            // covers 5 to 16, so only the small part is drawn at hintSmallSize dp.
            val spannable = SpannableStringBuilder().append(hint).append(uiInfo.hintSmall)
            spannable.setSpan(
                AbsoluteSizeSpan(uiInfo.hintSmallSize, true),
                hint.length,
                spannable.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            input.hint = SpannedString(spannable)
        }
        if (uiInfo.showEye) {
            // With the eye shown, the close view gets right margin 36 and the input's right margin
            // grows from 25 to 61, compared with the branch below.
            with(close.layoutParams as MarginLayoutParams) {
                rightMargin = U.dp2px(36)
                close.layoutParams = this
            }
            with(input.layoutParams as MarginLayoutParams) {
                rightMargin = U.dp2px(61)
                input.layoutParams = this
            }
            findViewById<ImageView>(R.id.hide_eye).visibility = View.VISIBLE
            // The icon matches the initial isShow: a password field shows psd_hide and any other
            // field shows psd_show, the same pairing showPwd keeps.
            if(uiInfo.isPasswordInput){
                findViewById<ImageView>(R.id.hide_eye).setImageDrawable(resources.getDrawable(R.drawable.psd_hide))
            }else{
                findViewById<ImageView>(R.id.hide_eye).setImageDrawable(resources.getDrawable(R.drawable.psd_show))
            }
        } else {
            findViewById<ImageView>(R.id.hide_eye).visibility = View.GONE
            with(close.layoutParams as MarginLayoutParams) {
                rightMargin = U.dp2px(0)
                close.layoutParams = this
            }
            with(input.layoutParams as MarginLayoutParams) {
                rightMargin = U.dp2px(25)
                input.layoutParams = this
            }
        }
    }

    fun notifyUIChanged() {
        onUIInfoChanged()
    }

    fun getText(): String {
        return input.text.toString()
    }

    // callers also read it as a property (`.text`)
    @get:JvmName("text") val text: String get() = getText()

    protected fun showPwd(editText: EditText, showImageView: ImageView) {
        // isShow true pairs with the psd_hide icon: the tap calls setPasswordType with true, sets
        // psd_show and clears isShow, and the next tap does the reverse.
        if (isShow) {
            setPasswordType(editText, true)
            showImageView.setImageResource(R.drawable.psd_show)

        } else {
            setPasswordType(editText, false)
            showImageView.setImageResource(R.drawable.psd_hide)

        }
        isShow = !isShow
        editText.postInvalidate()
        // After the type change the cursor is put at the end of the text; EditText text is an
        // Editable, so the Spannable check normally passes.
        val charSequence: CharSequence = editText.text
        if (charSequence is Spannable) {
            val spanText: Spannable = charSequence
            Selection.setSelection(spanText, charSequence.length)
        }
    }

    protected var isShow: Boolean = false

    /**
     * Reports '*' for every position while keeping the source length, so cursor and selection
     * offsets still line up with the real text.
     */
    inner class AsteriskPasswordTransformationMethod : PasswordTransformationMethod() {
        override fun getTransformation(source: CharSequence, view: View?): CharSequence {
            return PasswordCharSequence(source)
        }

        inner class PasswordCharSequence(private val source: CharSequence) : CharSequence {

            override val length: Int
                get() = source.length

            override fun get(index: Int): Char {
                return '*' // 将每个字符替换为 '*'
            }

            override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
                return source.subSequence(startIndex, endIndex)
            }

        }
    }

    /**
     * Plain holder read by onUIInfoChanged on each call; a maxLength of zero or less means no
     * limit, and null strings apply as empty.
     */
    class UIInfo {
        var hint: String? = null

        var hintSmall: String? = null

        var hintSmallSize = 10 // dp

        var text: String? = null

        var isNumberInput = false

        var isPasswordInput = false

        var maxLength = -1

        var showEye: Boolean = false
    }
}
