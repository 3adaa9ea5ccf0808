/*
 * Overwrites each unit's rect with the four coordinates fixed at construction, whatever it held
 * before, so every unit passed in gets the same bounds.
 */
package com.lorvavik.jx.ocr.util

internal class CopyRectUnitEditorCreate(private val left: Float,
                                        private val top: Float,
                                        private val right: Float,
                                        private val bottom: Float) : (OcrRectMarker.CopyRectUnit)
-> Unit {
    override fun invoke(unit: OcrRectMarker.CopyRectUnit) = unit.rect.set(left, top, right, bottom)
}
