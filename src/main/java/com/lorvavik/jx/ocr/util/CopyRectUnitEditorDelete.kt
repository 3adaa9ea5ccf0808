/*
 * Takes a unit and leaves it unchanged; calling it has no effect.
 */
package com.lorvavik.jx.ocr.util

internal object CopyRectUnitEditorDelete : (OcrRectMarker.CopyRectUnit) -> Unit {
    override fun invoke(copyRectUnit: OcrRectMarker.CopyRectUnit) {
        //do nothing
    }
}
