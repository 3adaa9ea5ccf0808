/*
 * Loads task-record pages into an OcrTaskRecordAdapter. getFirstPage replaces the rows with the
 * first page, while appendPage adds a later page onto the adapter's existing mdatas and sets that
 * list back.
 */
package com.lorvavik.jx.ocr.model

import android.util.Log

import com.lorvavik.jx.ocr.adapter.OcrTaskRecordAdapter
import com.lorvavik.jx.ocr.model.bean.OcrTaskRecordResp

object OcrTaskRecordHelper {
    var TAG = OcrTaskRecordHelper::class.java.simpleName
    var hasMoreData = true
    const val page_size = 10

    fun getFirstPage(adapter: OcrTaskRecordAdapter, list: List<OcrTaskRecordResp.Item>) {
        adapter.setDatas(list)
        Log.d(TAG, "getFirstPage--------------------------- ,  " + list.size)
    }

    fun appendPage(adapter: OcrTaskRecordAdapter, list: List<OcrTaskRecordResp.Item>) {
        Log.d(TAG, "appendPage--------------------------- ,  " + list.size)

        val mdatas = adapter.mdatas
        // Appends in place to the adapter's own list, so earlier pages stay first and the new page
        // follows.
        mdatas.addAll(list)
        adapter.setDatas(mdatas)

    }
}
