/*
 * Remembers the current student id in its own preferences file. studentId reads null until
 * saveStudentId has stored a value, and the write made through apply is asynchronous.
 */
package com.lorvavik.phone.ocr.api.internal.cache

import android.content.Context

internal class StudentDiskCache(context: Context) {

    private val sp = context.getSharedPreferences(
        "ocr_current_student_cache",
        Context.MODE_PRIVATE
    )

    val studentId: String?
        get() {
            return sp.getString("studentId", null)
        }

    fun saveStudentId(studentId: String) {
        sp.edit().putString("studentId", studentId).apply()
    }
}
