package com.lorvavik.jx.lib.widget.skin

/**
 * [normalBackgroundColor] 普通背景色。<br/>
 * [pressedBackgroundColor] 选中（pressed）时背景色。<br/>
 * [disabledBackgroundColor] 禁用（disabled）时背景色。
 */
data class BackgroundColorInfo(var normalBackgroundColor: Int?, var pressedBackgroundColor: Int?, var disabledBackgroundColor: Int?)
