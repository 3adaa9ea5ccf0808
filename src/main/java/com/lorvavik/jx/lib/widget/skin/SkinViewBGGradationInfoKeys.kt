/*
 * Holds string keys and settings for a two-color gradient background: start and end colors for the
 * normal and pressed states, corners, stroke and direction. Every color field starts null.
 */
package com.lorvavik.jx.lib.widget.skin

class SkinViewBGGradationInfoKeys {
    var cornerRule: String = "0,0,0,0"
    var normalColorStart: String? = null
    var normalColorEnd: String? = null
    var pressedColorStart: String? = null
    var pressedColorEnd: String? = null
    var textColor: String? = null
    var strokeWidth: Int = 0
    var isVertical: Boolean = false
    var strokeNormalColor: String? = null
    var strokePressedColor: String? = null
}
