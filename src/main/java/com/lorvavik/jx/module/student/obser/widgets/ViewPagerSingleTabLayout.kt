/*
 * Frame layout that only inflates layout_viewpager_single_tab into itself; both constructors do
 * the same work, so it can be created from code or from XML.
 */
package com.lorvavik.jx.module.student.obser.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.lorvavik.jx.module.student.obser.R

class ViewPagerSingleTabLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_viewpager_single_tab,this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_viewpager_single_tab,this)
    }


}
