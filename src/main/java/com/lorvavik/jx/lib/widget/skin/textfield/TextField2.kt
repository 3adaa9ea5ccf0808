/*
 * A simpler variant of the same input: an EditText with a clear button, a bottom line recoloured
 * on focus, and an extra right-hand image reachable through setRightClickListener and
 * getRightView. The constructor inflates layout_textfield2, wires the text and focus listeners,
 * then reads XML attributes into uiInfo and applies them. Later edits to uiInfo need
 * notifyUIChanged. Password mode is set through the EditText's transformation method, and there is
 * no small hint or eye toggle.
 */
package com.lorvavik.jx.lib.widget.skin.textfield

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.skin.SkinResource

class TextField2 : FrameLayout {
    val uiInfo = UIInfo()

    private val contentView: View

    val input: EditText

    private val close: View

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_textfield2, this, false)
        input = contentView.findViewById(R.id.input)
        close = contentView.findViewById(R.id.close)
        addView(contentView)

        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val length = input.text.length
                // Here an empty field uses INVISIBLE, so the clear button keeps its space either
                // way.
                if (length > 0) close.visibility = VISIBLE else close.visibility = INVISIBLE
            }
        })
        close.setOnClickListener {
            input.setText("")
        }

        // Runs after the TextWatcher is attached, so a preset text already shows the clear button,
        // even before the field gains focus.
        setUIInfoFromAttribute(attrs)

        input.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<View>(R.id.bottomLine).setBackgroundColor(
                    SkinResource.getColor(R.string.skin_c1))
            } else {
                findViewById<View>(R.id.bottomLine).setBackgroundColor(
                    SkinResource.getColor(R.string.skin_c10))
            }

            close.visibility = if (hasFocus && input.text.isNotEmpty()) VISIBLE else INVISIBLE
        }
        findViewById<View>(R.id.bottomLine).setBackgroundColor(SkinResource.getColor(R.string.skin_c10))
    }

    private fun setUIInfoFromAttribute(attrs: AttributeSet?) {
        // With no attributes, the defaults stay in uiInfo and nothing is applied to the EditText.
        if (attrs == null) return
        val array = context.obtainStyledAttributes(attrs, R.styleable.TextField2)

        uiInfo.hint = array.getString(R.styleable.TextField2_tf2_hint)
        uiInfo.text = array.getString(R.styleable.TextField2_tf2_text)
        uiInfo.isNumberInput = array.getBoolean(R.styleable.TextField2_tf2_type_number, false)
        uiInfo.isPasswordInput = array.getBoolean(R.styleable.TextField2_tf2_type_password, false)
        uiInfo.maxLength = array.getInt(R.styleable.TextField2_tf2_max_length, -1)

        array.recycle()

        onUIInfoChanged()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is fixed to the inflated content's layout height regardless of the parent's
        // height spec.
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
        // The input type stays number or text and only the display changes:
        // PasswordTransformationMethod masks characters, while HideReturnsTransformationMethod
        // shows them plainly and replaces a mask left by an earlier call.
        if (uiInfo.isPasswordInput) {
            input.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            input.transformationMethod = HideReturnsTransformationMethod.getInstance();
        }
        // Zero or less, such as the default -1, means no length limit; the array replaces any
        // earlier filters.
        if (uiInfo.maxLength > 0) {
            input.filters = arrayOf(InputFilter.LengthFilter(uiInfo.maxLength))
        } else {
            input.filters = arrayOf(InputFilter.LengthFilter(Int.MAX_VALUE))
        }
        // Replaces the typed text, so notifyUIChanged also resets the content.
        input.setText(uiInfo.text ?: "")
        input.hint = uiInfo.hint ?: ""
    }

    fun notifyUIChanged() {
        onUIInfoChanged()
    }

    fun getText(): String {
        return input.text.toString()
    }


    fun setRightClickListener(click: View.OnClickListener) {
        // If the layout has no iv_problem view, the ?. call skips the wiring and the listener is
        // never attached.
        findViewById<ImageView>(R.id.iv_problem)?.run {
            // The wrapper forwards the clicked view unchanged to the caller's listener.
            setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    click.onClick(v)
                }
            })
        }
    }

    /**
     * Looked up on each call rather than cached; the rightView property below calls this, and its
     * JvmName keeps its getter from clashing with this method on the JVM.
     */
    fun getRightView(): ImageView {
        return findViewById<ImageView>(R.id.iv_problem)
    }

    // callers also read it as a property (`.rightView`)
    @get:JvmName("rightView") val rightView: ImageView get() = getRightView()

    /**
     * Read by onUIInfoChanged on each call; null hint and text apply as empty strings.
     */
    class UIInfo {
        var hint: String? = null

        var text: String? = null

        var isNumberInput = false

        var isPasswordInput = false

        var maxLength = -1
    }
}
