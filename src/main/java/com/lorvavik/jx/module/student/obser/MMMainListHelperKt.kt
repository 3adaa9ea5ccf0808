/*
 * Builds the shortest run of spaces, one or more, whose width in this TextView's paint reaches a
 * given pixel width; a width of zero or less throws.
 */
@file:JvmName("MMMainListHelperKt")

package com.lorvavik.jx.module.student.obser

import android.widget.TextView

fun TextView.getEmptyStringByTargetWidth(w: Int): String {
    if (w <= 0) {
        throw IllegalStateException("error length")
    }
    var emptyString = " "
    while (paint.measureText(emptyString) < w) {
        emptyString += " "
    }
    return emptyString
}
