package com.lorvavik.jx.lib.widget.textspan

/**
 * [TextView] 变色的span实体类
 */
open class TextSpanEntity(val url:String, val startIndex: Int, val endIndex: Int, val spanColor:Int) {
}
