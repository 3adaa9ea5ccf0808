/*
 * Feeds fetched record items to the record adapter. The first page is built into a new month map,
 * and later pages are merged into the adapter's current map.
 */
package com.lorvavik.jx.ocr.model

import com.lorvavik.jx.ocr.adapter.OcrOtherRecordAdapter
import com.lorvavik.jx.ocr.model.bean.OcrAnyRecrdResp

object OcrAnyRecordtHelper {
    const  val page_size = 21
    fun getFirstPage(adapter: OcrOtherRecordAdapter, list: List<OcrAnyRecrdResp.Item>){

        adapter.setDatas(OcrAnyRecordDataHandler.getHashMapbyList(list))
    }
    fun appendPage(adapter: OcrOtherRecordAdapter, list: List<OcrAnyRecrdResp.Item>){
        // The merge modifies adapter.mdatas itself, so setDatas receives the same map back.
        adapter.setDatas(OcrAnyRecordDataHandler.addToHashMapbyList(list,adapter.mdatas))
    }


}
