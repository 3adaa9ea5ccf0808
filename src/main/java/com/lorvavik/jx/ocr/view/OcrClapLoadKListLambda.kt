/*
 * A failure callback that takes a message and a code and ignores both.
 */
package com.lorvavik.jx.ocr.view

internal object OcrClapLoadKListLambda : Function2<String?, Int?, Unit> {
    override fun invoke(p1: String?, p2: Int?) {

    }
}
