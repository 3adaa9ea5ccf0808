/*
 * Builds a composite input from a layout inflated into this FrameLayout: an EditText, a clear icon
 * and an underline. A text watcher and a focus listener both set the clear icon's visibility. The
 * watcher looks only at content, while the focus listener needs both focus and content. The
 * underline color follows focus, and tapping the icon goes through a throttled listener that
 * empties the text.
 */
package com.lorvavik.jx.lib.widget.common.input

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.skin.SkinResource

class SimpleClearAbleInput(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val input: EditText

    init {
        LayoutInflater.from(context).inflate(R.layout.lw_simple_clear_able_input, this, true)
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
                // Shown whenever text is present, even without focus; the focus listener hides it
                // again once focus is lost.
                findViewById<ImageView>(R.id.clear).visibility =
                    if (input.text.isNotEmpty()) View.VISIBLE else View.INVISIBLE
                // Reserves 50dp on the right while text exists: typing one character gives 50dp of
                // right padding, and deleting it gives 0. Left, top and bottom are always reset to
                // 0.
                input.setPadding(
                    0,
                    0,
                    if (input.text.isNotEmpty()) U.dp2px(50) else 0,
                    0
                )
            }

            override fun afterTextChanged(editable: Editable?) {}
        })


        // Colors are read once here, and the focus listener keeps using these captured values for
        // the view's lifetime.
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
            SimpleClearAbleInputClickListener(
                500,
                this
            )
        )

    }

    fun setInputTypeNumber() {
        input.inputType = InputType.TYPE_CLASS_NUMBER
    }

    fun setInputMaxLength(len: Int) {
        // Replaces every existing filter with a single length filter.
        input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(len))
    }
}
