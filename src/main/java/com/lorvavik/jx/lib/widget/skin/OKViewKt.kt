/*
 * Builds a view's background drawable from four info objects: stroke, corners, solid colors and
 * gradient colors. Each object is read through getKeyValue under a fixed key; if absent, it is
 * created with null fields (corners "0,0,0,0") and stored with setKeyValue. Callers change fields
 * inside setUIInfo, whose block gets the four objects and is followed by notifyUIInfoChanged,
 * which validates them and picks one kind of drawable. The two clear functions drop stored
 * background info so the next read yields empty defaults, which is how switching between solid and
 * gradient avoids the check that forbids both.
 */
@file:JvmName("OKViewKt")

package com.lorvavik.jx.lib.widget.skin

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.removeKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue

/**
 * Keys under which the four info objects are stored; the getters and the clear functions must use
 * the same strings.
 */
private const val KEY_STROKE_INFO = "OKView_strokeInfo"
private const val KEY_CORNER_INFO = "okview_cornerInfo"
private const val KEY_BACKGROUND_COLOR_INFO = "okview_backgroundColorInfo"
private const val KEY_BACKGROUND_GRADATION_COLOR_INFO = "okview_gradationBackgroundColorInfo"

/**
 * Returns the stored stroke info, first creating and storing one with all fields null, so no
 * stroke is drawn until a width and a color are set.
 */
val OKView.strokeInfo: StrokeInfo
    get() {
        var strokeInfo = getKeyValue(KEY_STROKE_INFO)
        if (strokeInfo == null) {
            strokeInfo = StrokeInfo(null, null, null, null)
            setKeyValue(KEY_STROKE_INFO, strokeInfo)
        }
        return strokeInfo as StrokeInfo
    }

/**
 * The default rule "0,0,0,0" passes the format check in notifyUIInfoChanged and gives square
 * corners.
 */
val OKView.cornerInfo: CornerInfo
    get() {
        var cornerInfo = getKeyValue(KEY_CORNER_INFO)
        if (cornerInfo == null) {
            cornerInfo = CornerInfo("0,0,0,0")
            setKeyValue(KEY_CORNER_INFO, cornerInfo)
        }
        return cornerInfo as CornerInfo
    }

val OKView.backgroundColorInfo: BackgroundColorInfo
    get() {
        var backgroundColorInfo = getKeyValue(KEY_BACKGROUND_COLOR_INFO)
        if (backgroundColorInfo == null) {
            backgroundColorInfo = BackgroundColorInfo(null, null, null)
            setKeyValue(KEY_BACKGROUND_COLOR_INFO, backgroundColorInfo)
        }
        return backgroundColorInfo as BackgroundColorInfo
    }

/**
 * Created with every constructor argument null, which keeps gradientFlag at 0 until a color is
 * set.
 */
val OKView.gradationColorInfo: BackgroundGradationColorInfo
    get() {
        var backgroundGradationColorInfo = getKeyValue(KEY_BACKGROUND_GRADATION_COLOR_INFO)
        if (backgroundGradationColorInfo == null) {
            backgroundGradationColorInfo = BackgroundGradationColorInfo(null, null, null, null, null, null)
            setKeyValue(
                KEY_BACKGROUND_GRADATION_COLOR_INFO,
                backgroundGradationColorInfo
            )
        }
        return backgroundGradationColorInfo as BackgroundGradationColorInfo
    }

/**
 * After removal, the next backgroundColorInfo read creates a fresh all-null object, so solidFlag
 * drops to 0.
 */
fun OKView.clearBackgroundColorInfo(){
    removeKeyValue(KEY_BACKGROUND_COLOR_INFO)
}

fun OKView.clearGradationColorInfo(){
    removeKeyValue(KEY_BACKGROUND_GRADATION_COLOR_INFO)
}

/**
 * The block changes the objects the getters return, and notifyUIInfoChanged then reads them back
 * through the same getters, so all changes made in one block are applied by a single rebuild.
 */
fun OKView.setUIInfo(
    block: (StrokeInfo, CornerInfo, BackgroundColorInfo, BackgroundGradationColorInfo) -> Unit
) {
    block(strokeInfo, cornerInfo, backgroundColorInfo, gradationColorInfo)
    notifyUIInfoChanged()
}

/**
 * Rebuilds the background from the current info and the view's enabled state at this moment. The
 * enabled and disabled looks are never combined in one drawable, so this must run again after
 * isEnabled changes for the other look to show. The receiver must be a View, or the casts below
 * throw ClassCastException.
 */
fun OKView.notifyUIInfoChanged() {
    // The rule must be exactly four comma-separated digit groups, e.g. "8,8,0,0"; spaces, signs or
    // decimals such as "8, 8,0,0" or "4.5,0,0,0" throw here.
    if (!cornerInfo.cornerRadiusRule.matches("(\\d+),(\\d+),(\\d+),(\\d+)".toRegex())) {
        throw IllegalStateException("圆角规则错误")
    }
    // A solid fill counts as set if any state color is non-null, even one set to 0.
    val solidFlag =
        if (backgroundColorInfo.normalBackgroundColor != null ||
            backgroundColorInfo.pressedBackgroundColor != null ||
            backgroundColorInfo.disabledBackgroundColor != null
        ) 1 else 0
    val gradientFlag =
        if (gradationColorInfo.normalGradationColorStart != null ||
            gradationColorInfo.normalGradationColorEnd != null ||
            gradationColorInfo.pressedGradationColorStart != null ||
            gradationColorInfo.pressedGradationColorEnd != null ||
            gradationColorInfo.disabledGradationColorStart != null ||
            gradationColorInfo.disabledGradationColorEnd != null
        ) 1 else 0
    // A stroke is drawn only with a positive width and at least one color; state colors that are
    // still missing become 0, transparent, below.
    val strokeFlag =
        if ((strokeInfo.strokeWidth ?: 0) > 0 &&
            (strokeInfo.strokeNormalColor != null ||
                    strokeInfo.strokePressedColor != null ||
                    strokeInfo.strokeDisabledColor != null)
        ) 1 else 0
    // Callers avoid this by clearing the other kind of info before setting one.
    if (solidFlag == 1 && gradientFlag == 1) {
        throw IllegalStateException("不能同时设置渐变色背景和纯色背景")
    }
    // each of the four rule values (dp) fills the x/y radius pair of one corner
    val cornerRadius = FloatArray(8)
    val cornerRadii = cornerInfo.cornerRadiusRule.split(",")
    for (i in 0..7) {
        // i / 2 maps array slots 0-1, 2-3, 4-5 and 6-7 to rule entries 0 to 3, which
        // GradientDrawable reads as top-left, top-right, bottom-right and bottom-left; "8,8,0,0"
        // therefore rounds only the two top corners with an 8dp radius.
        val index = i / 2
        val rule = cornerRadii[index]
        cornerRadius[i] = U.dp2px(rule.toInt()).toFloat()
    }
    when {
        // Branches are tried in the order solid, gradient, stroke only, none; with nothing set,
        // the background becomes a transparent ColorDrawable.
        solidFlag == 1 -> {
            // Enabled views get a pressed/unpressed state list; disabled views get one fixed
            // drawable with the disabled colors. A null color becomes 0, fully transparent.
            if ((this as View).isEnabled) {
                val normalUI = GradientDrawable()
                normalUI.setColor(backgroundColorInfo.normalBackgroundColor ?: 0)
                normalUI.cornerRadii = cornerRadius
                if (strokeFlag == 1) {
                    // strokeWidth!! holds because strokeFlag is 1 only when the width is non-null
                    // and positive.
                    normalUI.setStroke(strokeInfo.strokeWidth!!, strokeInfo.strokeNormalColor ?: 0)
                }

                val pressedUI = GradientDrawable()
                pressedUI.setColor(backgroundColorInfo.pressedBackgroundColor ?: 0)
                pressedUI.cornerRadii = cornerRadius
                if (strokeFlag == 1) {
                    pressedUI.setStroke(strokeInfo.strokeWidth!!, strokeInfo.strokePressedColor ?: 0)
                }

                val stateList = StateListDrawable()
                // StateListDrawable uses the first matching entry; while pressed, the
                // -state_pressed entry fails to match and pressedUI is chosen.
                stateList.addState(intArrayOf(-android.R.attr.state_pressed), normalUI)
                stateList.addState(intArrayOf(android.R.attr.state_pressed), pressedUI)
                setBackground(stateList)
            } else {
                val disabledUI = GradientDrawable()
                disabledUI.setColor(backgroundColorInfo.disabledBackgroundColor ?: 0)
                disabledUI.cornerRadii = cornerRadius
                if (strokeFlag == 1) {
                    disabledUI.setStroke(strokeInfo.strokeWidth!!, strokeInfo.strokeDisabledColor ?: 0)
                }
                setBackground(disabledUI)
            }
        }
        gradientFlag == 1 -> {
            // Only the string "1" gives a vertical top-to-bottom gradient; null or any other value
            // gives left-to-right.
            val direction = if (gradationColorInfo.orientation == "1") {
                GradientDrawable.Orientation.TOP_BOTTOM
            } else {
                GradientDrawable.Orientation.LEFT_RIGHT
            }
            if ((this as View).isEnabled) {
                val normalUI =
                    GradientDrawable(
                        direction,
                        intArrayOf(
                            gradationColorInfo.normalGradationColorStart ?: 0,
                            gradationColorInfo.normalGradationColorEnd ?: 0
                        )
                    )
                normalUI.cornerRadii = cornerRadius
                if (strokeFlag == 1) {
                    normalUI.setStroke(strokeInfo.strokeWidth!!, strokeInfo.strokeNormalColor ?: 0)
                }

                val pressedUI =
                    GradientDrawable(
                        direction,
                        intArrayOf(
                            gradationColorInfo.pressedGradationColorStart ?: 0,
                            gradationColorInfo.pressedGradationColorEnd ?: 0
                        )
                    )
                pressedUI.cornerRadii = cornerRadius
                if (strokeFlag == 1) {
                    pressedUI.setStroke(strokeInfo.strokeWidth!!, strokeInfo.strokePressedColor ?: 0)
                }

                val stateList = StateListDrawable()
                stateList.addState(intArrayOf(-android.R.attr.state_pressed), normalUI)
                stateList.addState(intArrayOf(android.R.attr.state_pressed), pressedUI)
                setBackground(stateList)
            } else {
                val disabledUI =
                    GradientDrawable(
                        direction,
                        intArrayOf(
                            gradationColorInfo.disabledGradationColorStart ?: 0,
                            gradationColorInfo.disabledGradationColorEnd ?: 0
                        )
                    )
                disabledUI.cornerRadii = cornerRadius
                if (strokeFlag == 1) {
                    disabledUI.setStroke(strokeInfo.strokeWidth!!, strokeInfo.strokeDisabledColor ?: 0)
                }
                setBackground(disabledUI)
            }
        }
        // Reached only when neither fill is set: each state gets its stroke color around a
        // transparent fill.
        strokeFlag == 1 -> {
            if ((this as View).isEnabled) {
                val normalUI = GradientDrawable()
                normalUI.setColor(Color.TRANSPARENT)
                normalUI.cornerRadii = cornerRadius
                normalUI.setStroke(strokeInfo.strokeWidth!!, strokeInfo.strokeNormalColor ?: 0)

                val pressedUI = GradientDrawable()
                pressedUI.setColor(Color.TRANSPARENT)
                pressedUI.cornerRadii = cornerRadius
                pressedUI.setStroke(strokeInfo.strokeWidth!!, strokeInfo.strokePressedColor ?: 0)

                val stateList = StateListDrawable()
                stateList.addState(intArrayOf(-android.R.attr.state_pressed), normalUI)
                stateList.addState(intArrayOf(android.R.attr.state_pressed), pressedUI)
                setBackground(stateList)
            } else {
                val disabledUI = GradientDrawable()
                disabledUI.setColor(Color.TRANSPARENT)
                disabledUI.cornerRadii = cornerRadius
                disabledUI.setStroke(
                    strokeInfo.strokeWidth!!,
                    strokeInfo.strokeDisabledColor ?: 0
                )
                setBackground(disabledUI)
            }
        }
        else -> (this as View).setBackground(ColorDrawable(Color.TRANSPARENT))
    }
}
