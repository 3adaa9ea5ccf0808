/*
 * Shared no-op callback that ignores its string and nullable int.
 */
package com.lorvavik.jx.ocr.view

internal object EmptyJkStatusCallback : (String, Int?) -> Unit {

    override fun invoke(p1: String, p2: Int?) {

    }

}
