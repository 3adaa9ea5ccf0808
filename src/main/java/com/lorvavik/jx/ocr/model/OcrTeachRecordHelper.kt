/*
 * Feeds OcrTeachRecordAdapter. The first page replaces its data, and each later page is added to
 * adapter.mdatas and then set back, so the adapter refreshes from the combined list.
 */
package com.lorvavik.jx.ocr.model

import android.util.Log
import com.lorvavik.jx.ocr.adapter.OcrTeachRecordAdapter
import com.lorvavik.jx.ocr.model.bean.OcrTeachRecordResp

object OcrTeachRecordHelper {
    var TAG = OcrTeachRecordHelper::class.java.simpleName
    /**
     * Starts true and is not updated anywhere in this object.
     */
    var hasMoreData = true
    const val page_size = 10


    fun getFirstPage(adapter: OcrTeachRecordAdapter, list: List<OcrTeachRecordResp.Item>) {
        adapter.setDatas(list)
        Log.d(TAG, "getFirstPage--------------------------- ,  ${list.size}")
    }

    fun appendPage(adapter: OcrTeachRecordAdapter, list: List<OcrTeachRecordResp.Item>) {
        Log.d(TAG, "appendPage--------------------------- ,  ${list.size}")
        adapter.mdatas.addAll(list)
        adapter.setDatas(adapter.mdatas)
    }

}
