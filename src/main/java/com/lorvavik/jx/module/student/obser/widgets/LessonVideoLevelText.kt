/*
 * A centered text view that shows a one-character difficulty badge. Each of the three level
 * setters makes it visible, keeps only the first character of the given label, and uses one fixed
 * color for both the text and a width-2 stroke with equal corner values. setNone hides it again;
 * there is no shared state beyond the view's own properties.
 */
package com.lorvavik.jx.module.student.obser.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

import com.lorvavik.jx.lib.widget.skin.OKView
import com.lorvavik.jx.lib.widget.skin.setUIInfo

class LessonVideoLevelText(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs), OKView {
    init {
        gravity = Gravity.CENTER
        // A plain float passed to textSize is read as sp; white is only the starting color, since
        // every level setter replaces it with its stroke color.
        textSize = 14F
        setTextColor(Color.WHITE)
    }

    fun setEasy(str: String) {
        visibility = VISIBLE
        // Only the first character is shown, and first() throws NoSuchElementException on an empty
        // string, so the label passed in must be non-empty.
        text = str.first().toString()
        val strokeColor = Color.parseColor("#45C4D9")
        setTextColor(strokeColor)
        setUIInfo { strokeInfo, cornerInfo, _, _ ->
            cornerInfo.cornerRadiusRule = "2,2,2,2"
            strokeInfo.strokeWidth = 2
            // The same color goes to the normal, disabled and pressed stroke states, so the badge
            // looks the same in any view state.
            strokeInfo.strokeNormalColor = strokeColor
            strokeInfo.strokeDisabledColor = strokeColor
            strokeInfo.strokePressedColor = strokeColor
        }
    }

    fun setMiddle(str: String) {
        visibility = VISIBLE
        text = str.first().toString()
        val strokeColor = Color.parseColor("#57D36B")
        setTextColor(strokeColor)
        setUIInfo { strokeInfo, cornerInfo, _, _ ->
            cornerInfo.cornerRadiusRule = "2,2,2,2"
            strokeInfo.strokeWidth = 2
            strokeInfo.strokeNormalColor = strokeColor
            strokeInfo.strokeDisabledColor = strokeColor
            strokeInfo.strokePressedColor = strokeColor
        }
    }
    fun setDifficult(str: String) {
        visibility = VISIBLE
        text = str.first().toString()
        val strokeColor = Color.parseColor("#F9684B")
        setTextColor(strokeColor)
        setUIInfo { strokeInfo, cornerInfo, _, _ ->
            cornerInfo.cornerRadiusRule = "2,2,2,2"
            strokeInfo.strokeWidth = 2
            strokeInfo.strokeNormalColor = strokeColor
            strokeInfo.strokeDisabledColor = strokeColor
            strokeInfo.strokePressedColor = strokeColor
        }
    }

    fun setNone() {
        // GONE rather than INVISIBLE, so the badge gives up its layout space until a level setter
        // shows it again.
        visibility = GONE
    }

}
