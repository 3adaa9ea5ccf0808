/*
 * Hands a list of detail items straight to the pager adapter's setDatas and does nothing else.
 */
package com.lorvavik.jx.ocr.util

import com.lorvavik.jx.ocr.adapter.OcrDetailViewPagerAdapter
import com.lorvavik.jx.ocr.model.bean.JkDetailItem

object OcrJkRecordDetailHelper{

    var TAG: String = OcrJkRecordDetailHelper::class.java.simpleName

    fun getFirstPage(adapter: OcrDetailViewPagerAdapter,list: List<JkDetailItem>){
        adapter.setDatas(list)
    }
}
