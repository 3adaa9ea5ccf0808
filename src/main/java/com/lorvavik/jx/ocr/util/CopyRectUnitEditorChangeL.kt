/*
 * Moves the left edge of each unit's rect to x by passing the rect and the LEFT area to the
 * marker's adjustBounds.
 */
package com.lorvavik.jx.ocr.util

internal class CopyRectUnitEditorChangeL(private val editor: OcrRectMarker.CopyRectUnitEditor,
                                         private val x: Float) : (OcrRectMarker.CopyRectUnit) -> Unit {
    override fun invoke(unit: OcrRectMarker.CopyRectUnit) = editor.marker.adjustBounds(unit.rect,
            OcrRectMarker.Area.LEFT, x = x)
}
