/*
 * Groups a stroke width with one stroke color per state; any field may be null.
 */
package com.lorvavik.jx.lib.widget.skin

data class StrokeInfo(
        var strokeWidth: Int?,
        var strokeNormalColor: Int?,
        var strokePressedColor: Int?,
        var strokeDisabledColor: Int?)
