/*
 * Passes a list of detail items to the view-pager adapter through setDatas; TAG holds this
 * helper's simple class name.
 */
package com.lorvavik.jx.ocr.model.bean

import com.lorvavik.jx.ocr.adapter.OcrTeachDetailViewPagerAdapter

object OcrTeachDetaiHelper {

    var TAG = OcrTeachDetaiHelper::class.java.simpleName

    fun getFirstPage(adapter: OcrTeachDetailViewPagerAdapter, list: List<OcrTeachDetailResp.Item>) {
        adapter.setDatas(list)
    }
}
