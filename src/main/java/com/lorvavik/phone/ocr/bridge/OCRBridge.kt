package com.lorvavik.phone.ocr.bridge

import android.content.Context

import androidx.lifecycle.Observer

import com.lorvavik.phone.ocr.api.http.IOcrUrls
import com.lorvavik.phone.ocr.api.internal.InternalCommonEventHelper
import com.lorvavik.phone.ocr.api.internal.InternalJKRedPointHelper
import com.lorvavik.phone.ocr.api.internal.set_ocrUrls
import com.lorvavik.phone.ocr.api.internal.setInternalApplicationContext
import com.lorvavik.phone.ocr.api.internal.cache.JKRedPointHelper
import com.lorvavik.phone.ocr.api.internal.cache.StudentDiskCache
import com.lorvavik.phone.ocr.api.internal.event.Event

object OCRBridge {

    private lateinit var studentDiskCache: StudentDiskCache
    private var studentId: String? = null

    /**
     * Must be set through setHostProvider before it is read, or reading it throws.
     */
    internal lateinit var hostProvider: () -> String

    /**
     * Red points start from the cached student id; without one, they wait for the first student
     * change.
     */
    fun init(context: Context) {
        setInternalApplicationContext(context)
        studentDiskCache = StudentDiskCache(context)
        val redPointHelper = InternalJKRedPointHelper as JKRedPointHelper
        // Remembering the cached id lets the observer skip a change event that repeats the current
        // student.
        studentDiskCache.getStudentId()?.let {
            studentId = it
            redPointHelper.initRedPointByStudentId(it)
        }

        // Re-initializes the red points whenever another student is selected
        InternalCommonEventHelper.observeForeverEvent(object : Observer<Event> {
            override fun onChanged(event: Event) {
                if (event.type == Event.Type.CHANGED_STUDENT) {
                    val newStudentId = event.getChangedStudent()
                    if (newStudentId != studentId) {
                        studentId = newStudentId
                        redPointHelper.initRedPointByStudentId(newStudentId)
                    }
                }
            }
        })
    }

    fun setHostProvider(hostProvider: () -> String) {
        this.hostProvider = hostProvider
    }

    fun setUrls(ocrUrls: IOcrUrls) = set_ocrUrls(ocrUrls)

}
