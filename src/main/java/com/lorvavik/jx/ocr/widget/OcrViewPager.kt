package com.lorvavik.jx.ocr.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class OcrViewPager : ViewPager{

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context,attrs)

    /**
     * Paging by touch stays off until setScroll(true). Returning false passes the events on, and
     * setCurrentItem still pages.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll){
            super.onInterceptTouchEvent(ev)
        }else{
            false
        }
    }

    private var isScroll : Boolean = false
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll){
            super.onTouchEvent(ev)
        }else{
            false
        }
    }

    fun setScroll(scroll: Boolean){
        this.isScroll = scroll
    }

    fun isScroll() : Boolean{
        return isScroll
    }

}
