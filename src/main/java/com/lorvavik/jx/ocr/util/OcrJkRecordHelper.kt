/*
 * Fills an OcrJkRecordAdapter page by page: getFirstPage replaces its data, and appendPage adds a
 * page after it. page_size and hasMoreData are shared globals that nothing here changes.
 */
package com.lorvavik.jx.ocr.util

import android.util.Log
import com.lorvavik.jx.ocr.adapter.OcrJkRecordAdapter
import com.lorvavik.jx.ocr.model.bean.OcrJkRecordResp

object OcrJkRecordHelper {

    const val page_size = 10

    var TAG: String = OcrJkRecordHelper::class.java.simpleName

    var hasMoreData =true

    fun getFirstPage(adapter: OcrJkRecordAdapter, list: List<OcrJkRecordResp.Item>) {
        adapter.setDatas(list)
        Log.d(TAG, "getFirstPage--------------------------- ,  ${list.size}")
    }

    fun appendPage(adapter: OcrJkRecordAdapter, list: List<OcrJkRecordResp.Item>) {
        Log.d(TAG, "appendPage--------------------------- ,  ${list.size}")
        // New items go after the current ones in the list that getMdatas returns, and that list is
        // then passed back to setDatas.
        val mdatas = adapter.getMdatas()
        mdatas.addAll(list)
        adapter.setDatas(mdatas)
    }
}
