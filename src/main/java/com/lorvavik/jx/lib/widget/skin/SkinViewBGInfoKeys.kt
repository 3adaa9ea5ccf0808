/*
 * Holds string keys for a solid background's normal and pressed colors, text color, corners and
 * stroke. The color keys default to null.
 */
package com.lorvavik.jx.lib.widget.skin

class SkinViewBGInfoKeys {
    var cornerRule: String = "0,0,0,0"
    var normalColor: String? = null
    var pressedColor: String? = null
    var textColor: String? = null
    var strokeWidth: Int = 0
    var strokeNormalColor: String? = null
    var strokePressedColor: String? = null
}
