package com.lorvavik.jx.lib.widget.skin

/**
 * 圆角信息，[cornerRadiusRule] 为圆角规则字符串，例如 "2,2,2,2"。
 */
data class CornerInfo(var cornerRadiusRule: String)
