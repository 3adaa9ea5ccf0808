/*
 * Moves the bottom edge of each unit's rect to y by passing the rect and the BOTTOM area to the
 * marker's adjustBounds.
 */
package com.lorvavik.jx.ocr.util

internal class CopyRectUnitEditorChangeB(private val editor: OcrRectMarker.CopyRectUnitEditor,
                                         private val y: Float) : (OcrRectMarker.CopyRectUnit) -> Unit {
    override fun invoke(unit: OcrRectMarker.CopyRectUnit) = editor.marker.adjustBounds(unit.rect,
            OcrRectMarker.Area.BOTTOM, y = y)
}
