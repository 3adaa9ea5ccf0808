/*
 * A small single-line label that starts hidden and is shown by one of two styling setters. setVIP
 * gives it a solid background and clears any gradient, while setBoutique gives it a two-color
 * gradient and clears any solid color, so calling one after the other replaces the earlier style
 * instead of layering on it. Both setters assign text and style before making the view visible.
 */
package com.lorvavik.jx.module.student.obser.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.widget.skin.OKView
import com.lorvavik.jx.lib.widget.skin.clearBackgroundColorInfo
import com.lorvavik.jx.lib.widget.skin.clearGradationColorInfo
import com.lorvavik.jx.lib.widget.skin.setUIInfo

class LessonVideoTag(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs), OKView {

    init {
        isSingleLine = true
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textSize = 11F
        setPadding(U.dp2px(5), U.dp2px(2), U.dp2px(5), U.dp2px(2))
        // Starts GONE, so the tag takes no space until a setter shows it.
        setNone()
    }

    fun setVIP(str: String) {
        text = str
        setUIInfo { strokeInfo, cornerInfo, backgroundColorInfo, _ ->
            clearGradationColorInfo()
            cornerInfo.cornerRadiusRule = "2,2,2,2"
            val backgroundColor = Color.parseColor("#EFBD74")
            backgroundColorInfo.normalBackgroundColor = backgroundColor
            backgroundColorInfo.disabledBackgroundColor = backgroundColor
            backgroundColorInfo.pressedBackgroundColor = backgroundColor
        }
        // Visibility changes last, once text and background are in place.
        visibility = VISIBLE
    }

    fun setBoutique(str: String) {
        text = str
        setUIInfo { _, cornerInfo, _, backgroundGradationColorInfo ->
            clearBackgroundColorInfo()
            cornerInfo.cornerRadiusRule = "2,2,2,2"
            val startColor = Color.parseColor("#43B6FC")
            val endColor = Color.parseColor("#3F99FB")
            // The same start and end colors are repeated for the normal, pressed and disabled
            // states, so the gradient does not change with view state.
            backgroundGradationColorInfo.normalGradationColorStart = startColor
            backgroundGradationColorInfo.normalGradationColorEnd = endColor
            backgroundGradationColorInfo.pressedGradationColorStart = startColor
            backgroundGradationColorInfo.pressedGradationColorEnd = endColor
            backgroundGradationColorInfo.disabledGradationColorStart = startColor
            backgroundGradationColorInfo.disabledGradationColorEnd = endColor
        }
        visibility = VISIBLE
    }

    fun setNone() {
        visibility = GONE
    }

}
