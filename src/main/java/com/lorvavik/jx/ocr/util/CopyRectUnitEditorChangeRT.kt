/*
 * Moves the right-top corner of each unit's rect to x and y by passing that unit's rect and the
 * RIGHT_TOP area to the marker's adjustBounds.
 */
package com.lorvavik.jx.ocr.util

internal class CopyRectUnitEditorChangeRT(private val editor: OcrRectMarker.CopyRectUnitEditor,
                                          private val x: Float,
                                          private val y: Float) : (OcrRectMarker.CopyRectUnit) ->
Unit {
    override fun invoke(copyRectUnit: OcrRectMarker.CopyRectUnit) = editor.marker.adjustBounds(
            copyRectUnit.rect, OcrRectMarker.Area.RIGHT_TOP, x, y)
}
