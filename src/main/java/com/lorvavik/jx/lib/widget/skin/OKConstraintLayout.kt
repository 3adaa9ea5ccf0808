/*
 * A ConstraintLayout that also implements OKView and SkinAble. When inflated with attributes, it
 * passes them with its own styleable array to setUIFromXML; the one-argument constructor skips
 * that call.
 */
package com.lorvavik.jx.lib.widget.skin

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvavik.jx.lib.widget.R

open class OKConstraintLayout : ConstraintLayout, OKView, SkinAble {

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (attrs != null) {
            val styleable = R.styleable.OKConstraintLayout
            setUIFromXML(this, attrs, styleable)
        }
    }
}
