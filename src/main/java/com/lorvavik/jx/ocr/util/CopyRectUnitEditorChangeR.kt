/*
 * Moves the right edge of each unit's rect to x by passing the rect and the RIGHT area to the
 * marker's adjustBounds.
 */
package com.lorvavik.jx.ocr.util

internal class CopyRectUnitEditorChangeR(private val editor: OcrRectMarker.CopyRectUnitEditor,
                                         private val x: Float) : (OcrRectMarker.CopyRectUnit) -> Unit {
    override fun invoke(unit: OcrRectMarker.CopyRectUnit) = editor.marker.adjustBounds(unit.rect,
            OcrRectMarker.Area.RIGHT, x = x)
}
