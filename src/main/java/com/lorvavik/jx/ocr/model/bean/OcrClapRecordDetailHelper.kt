/*
 * getFirstPage passes the whole list to the adapter's setDatas and does no paging itself.
 */
package com.lorvavik.jx.ocr.model.bean

import com.lorvavik.jx.ocr.adapter.OcrDetailViewPagerAdapter

object OcrClapRecordDetailHelper {
    fun getFirstPage(adapter: OcrDetailViewPagerAdapter, list: MutableList<ClapDetailData>) {
        adapter.setDatas(list)
    }
}
