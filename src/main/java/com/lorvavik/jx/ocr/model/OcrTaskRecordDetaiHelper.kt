/*
 * Holds a hasMoreData flag and passes a string list to an OcrViewPagerAdapter through setDatas.
 */
package com.lorvavik.jx.ocr.model

import com.lorvavik.jx.ocr.adapter.OcrViewPagerAdapter

object OcrTaskRecordDetaiHelper {
    var TAG = OcrTaskRecordDetaiHelper::class.java.simpleName
    var hasMoreData = true

    fun getFirstPage(adapter: OcrViewPagerAdapter, list: List<String>) {
        adapter.setDatas(list)
    }
}
