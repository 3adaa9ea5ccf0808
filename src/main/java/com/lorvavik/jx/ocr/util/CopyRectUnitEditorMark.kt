/*
 * Sets each passed unit's marked flag to the value fixed at construction.
 */
package com.lorvavik.jx.ocr.util

internal class CopyRectUnitEditorMark(private val marked: Boolean) : (OcrRectMarker.CopyRectUnit) ->
Unit {
    override fun invoke(copyRectUnit: OcrRectMarker.CopyRectUnit) {
        copyRectUnit.marked = marked
    }
}
