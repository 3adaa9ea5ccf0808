/*
 * Builds a clickable, centered, single-line button with white text. Its look is described through
 * setUIInfo: a corner rule of 2 for each of four parts, and start and end gradient colors for the
 * normal, pressed and disabled states. A real change of enabled state is reported through
 * notifyUIInfoChanged.
 */
package com.lorvavik.jx.lib.widget.skin

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

class CommonButton : AppCompatTextView, OKView {

    constructor(context: Context) : super(context) {
        isClickable = true
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        setSingleLine()
        // The lambda fills only the corner and gradient objects it is handed; the first and third
        // arguments are ignored.
        setUIInfo { _, cornerInfo, _, backgroundGradationColorInfo ->
            cornerInfo.cornerRadiusRule = "2,2,2,2"
            backgroundGradationColorInfo.normalGradationColorStart = Color.parseColor("#45C4D9")
            backgroundGradationColorInfo.normalGradationColorEnd = Color.parseColor("#7FE4F0")
            backgroundGradationColorInfo.pressedGradationColorStart = Color.parseColor("#34b3c8")
            backgroundGradationColorInfo.pressedGradationColorEnd = Color.parseColor("#6ed3e0")
            backgroundGradationColorInfo.disabledGradationColorStart = Color.parseColor("#C5CCD4")
            backgroundGradationColorInfo.disabledGradationColorEnd = Color.parseColor("#C5CCD4")
        }
    }

    /**
     * Repeats the setup of the one-argument constructor; the two blocks must stay identical, or
     * buttons built in code and those inflated from layout XML will differ.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        isClickable = true
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        setSingleLine()
        setUIInfo { _, cornerInfo, _, backgroundGradationColorInfo ->
            cornerInfo.cornerRadiusRule = "2,2,2,2"
            backgroundGradationColorInfo.normalGradationColorStart = Color.parseColor("#45C4D9")
            backgroundGradationColorInfo.normalGradationColorEnd = Color.parseColor("#7FE4F0")
            backgroundGradationColorInfo.pressedGradationColorStart = Color.parseColor("#34b3c8")
            backgroundGradationColorInfo.pressedGradationColorEnd = Color.parseColor("#6ed3e0")
            backgroundGradationColorInfo.disabledGradationColorStart = Color.parseColor("#C5CCD4")
            backgroundGradationColorInfo.disabledGradationColorEnd = Color.parseColor("#C5CCD4")
        }
    }

    override fun setEnabled(enabled: Boolean) {
        // Read before super.setEnabled, so it compares against the old state; calling
        // setEnabled(false) twice notifies only once.
        val change = isEnabled != enabled
        super.setEnabled(enabled)
        if (change) {
            notifyUIInfoChanged()
        }
    }
}
