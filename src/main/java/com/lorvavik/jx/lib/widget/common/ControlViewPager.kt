/*
 * A ViewPager whose touch paging can be turned off through pageAble.
 */
package com.lorvavik.jx.lib.widget.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ControlViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    @set:JvmName("pageAble") var  pageAble=true

    // callers set it in the setter form (`setPageAble(false)`)
    fun setPageAble(able: Boolean) { pageAble = able }
    /**
     * When paging is off, the pager neither intercepts nor consumes touches, so swipes do not
     * change pages and child views still receive the events.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
         if(pageAble){
             return super.onInterceptTouchEvent(ev)
         }
        return false
    }
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if(pageAble){
            return super.onTouchEvent(ev)
        }
        return false
    }
}
