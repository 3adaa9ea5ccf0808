/*
 * A RelativeLayout that also implements OKView and SkinAble. Given non-null attributes, it hands
 * them with its own styleable array to setUIFromXML; built from code, it applies none.
 */
package com.lorvavik.jx.lib.widget.skin

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.lorvavik.jx.lib.widget.R

open class OKRelativeLayout : RelativeLayout, OKView, SkinAble {

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (attrs != null) {
            val styleable = R.styleable.OKRelativeLayout
            setUIFromXML(this, attrs, styleable)
        }
    }

}
