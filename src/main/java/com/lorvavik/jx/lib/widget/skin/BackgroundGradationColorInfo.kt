package com.lorvavik.jx.lib.widget.skin

/**
 * 背景渐变属性。
 *
 *
 * [normalGradationColorStart] 普通渐变开始色。<br/>
 * [normalGradationColorEnd] 普通渐变结束色。<br/>
 * [pressedGradationColorStart] 按下状态渐变开始色。<br/>
 * [pressedGradationColorEnd] 按下状态渐变结束色。<br/>
 * [disabledGradationColorStart] 禁用状态渐变开始色。<br/>
 * [disabledGradationColorEnd] 禁用状态渐变结束色。<br/>
 * [orientation] 渐变方向，默认水平方向渐变。<br/>
 */
data class BackgroundGradationColorInfo(
    var normalGradationColorStart: Int?,
    var normalGradationColorEnd: Int?,
    var pressedGradationColorStart: Int?,
    var pressedGradationColorEnd: Int?,
    var disabledGradationColorStart: Int?,
    var disabledGradationColorEnd: Int?,
    var orientation: String = horizontal) {
    companion object {
        /**
         * Orientation values are kept as strings, "0" for horizontal and "1" for vertical.
         */
        const val horizontal = "0"
        const val vertical = "1"
    }
}
