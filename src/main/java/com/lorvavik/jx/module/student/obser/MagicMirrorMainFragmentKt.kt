/*
 * Turns a TextView into a single-line marquee that repeats without end; setting isSelected lets
 * the marquee run even when the view has no focus.
 */
@file:JvmName("MagicMirrorMainFragmentKt")

package com.lorvavik.jx.module.student.obser

import android.text.TextUtils
import android.widget.TextView

private fun TextView.startMarquee() {
    this.maxLines
    this.isSingleLine = true
    this.ellipsize = TextUtils.TruncateAt.MARQUEE
    this.marqueeRepeatLimit = -1
    this.isSelected = true
}
