/*
 * Text view with a fixed look set at construction: white, centered 14dp text over a stroked
 * background drawable. Only the attribute constructor exists, so it is meant to be created from
 * XML layouts.
 */
package com.lorvavik.jx.module.student.obser.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

import com.lorvavik.jx.module.student.obser.R

class MMSubjectTitleText : AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setTextColor(Color.WHITE)
        setBackgroundResource(R.drawable.bg_stroke_klist_subject)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        gravity = Gravity.CENTER
    }
}
