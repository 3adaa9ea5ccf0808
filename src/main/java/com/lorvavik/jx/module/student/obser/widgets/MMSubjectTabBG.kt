/*
 * A plain view whose background switches between a selected and an unselected drawable.
 */
package com.lorvavik.jx.module.student.obser.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.lorvavik.jx.module.student.obser.R

class MMSubjectTabBG(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    fun setSelectState(select: Boolean) {
        if (this.select == select) return
        this.select = select
        if (select) {
            setBackgroundResource(R.drawable.bg_subject_tab_selected)
        } else {
            setBackgroundResource(R.drawable.bg_subject_tab_unselected)
        }
    }

    /**
     * Null until the first call, so that call always applies a drawable; repeating the current
     * value returns early.
     */
    private var select: Boolean? = null
}
