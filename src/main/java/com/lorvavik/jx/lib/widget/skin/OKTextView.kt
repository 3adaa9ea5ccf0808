/*
 * A text view that, when built with XML attributes, reads its ok_ skin attributes through the
 * OKTextView styleable and applies the resulting background and text color.
 */
package com.lorvavik.jx.lib.widget.skin

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lorvavik.jx.lib.widget.R

class OKTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs),
    OKView, SkinAble {

    init {
        if (attrs != null) {
            val styleable = R.styleable.OKTextView
            setUIFromXML(this, attrs,styleable)
        }
    }
}
