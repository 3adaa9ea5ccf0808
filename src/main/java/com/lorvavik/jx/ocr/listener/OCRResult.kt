/*
 * Holds the task ID from an OCR result, empty until one is assigned.
 */
package com.lorvavik.jx.ocr.listener

class OCRResult {

    var taskId: String =""

}
