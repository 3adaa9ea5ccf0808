/*
 * Sets up the OCR module for the host app. init stores the context, restores the saved student,
 * builds that student's red points, and then keeps the disk cache and red points in step with
 * CHANGED_STUDENT events. The other setters only store what the host passes in.
 */
package com.lorvavik.phone.ocr.bridge

import android.content.Context

import androidx.lifecycle.Observer

import com.lorvavik.phone.ocr.api.http.IOcrUrls
import com.lorvavik.phone.ocr.api.internal._ocrUrls
import com.lorvavik.phone.ocr.api.internal.internalApplicationContext
import com.lorvavik.phone.ocr.api.internal.internalCommonEventHelper
import com.lorvavik.phone.ocr.api.internal.internalJKRedPointHelper
import com.lorvavik.phone.ocr.api.internal.cache.JKRedPointHelper
import com.lorvavik.phone.ocr.api.internal.cache.StudentDiskCache
import com.lorvavik.phone.ocr.api.internal.event.Event

object OCRBridge {

    private lateinit var studentDiskCache: StudentDiskCache
    private var studentId: String? = null

    /**
     * Reading this before setHostProvider has run throws UninitializedPropertyAccessException.
     */
    internal lateinit var hostProvider: () -> String

    fun init(context: Context) {
        internalApplicationContext = context
        studentDiskCache = StudentDiskCache(context)
        val redPointHelper = internalJKRedPointHelper as JKRedPointHelper
        // If no id was saved, no red points are built until the first CHANGED_STUDENT event.
        studentDiskCache.studentId?.let {
            studentId = it
            redPointHelper.initRedPointByStudentId(it)
        }

        // Re-initializes the red points whenever another student is selected
        internalCommonEventHelper.observeForeverEvent(object : Observer<Event> {
            override fun onChanged(event: Event) {
                if (event.type == Event.Type.CHANGED_STUDENT) {
                    val newStudentId = event.getChangedStudent()
                    // An id equal to the current one is skipped, so sending the same student again
                    // causes no disk write and no red-point rebuild.
                    if (newStudentId != studentId) {
                        studentId = newStudentId
                        studentDiskCache.saveStudentId(newStudentId)
                        redPointHelper.initRedPointByStudentId(newStudentId)
                    }
                }
            }
        })
    }

    fun setHostProvider(hostProvider: () -> String) {
        this.hostProvider = hostProvider
    }

    fun setUrls(ocrUrls: IOcrUrls) { _ocrUrls = ocrUrls }

}
