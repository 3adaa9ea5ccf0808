/*
 * Moves the left-bottom corner of each unit's rect to x and y by passing the rect and the
 * LEFT_BOTTOM area to the marker's adjustBounds.
 */
package com.lorvavik.jx.ocr.util

internal class CopyRectUnitEditorChangeLB(private val editor: OcrRectMarker.CopyRectUnitEditor,
                                          private val x: Float,
                                          private val y: Float) : (OcrRectMarker.CopyRectUnit) ->
Unit {
    override fun invoke(unit: OcrRectMarker.CopyRectUnit) = editor.marker.adjustBounds(unit.rect,
            OcrRectMarker.Area.LEFT_BOTTOM, x, y)
}
