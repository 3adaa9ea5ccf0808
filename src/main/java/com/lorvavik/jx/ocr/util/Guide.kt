package com.lorvavik.jx.ocr.util

/**
 * The camera's guides; key tells them apart in OcrCameraGuideHelper's memory and preferences.
 */
enum class Guide(val key: Int) {
    /** tap a question box to mark it */
    Mark(1),
    /** adjust the question boxes with "编辑" */
    Edit(2),
    /** the examples dialog, shown once */
    Examples(3)
}
