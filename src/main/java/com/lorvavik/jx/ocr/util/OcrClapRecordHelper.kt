/*
 * Feeds record pages into the adapter. The first page rebuilds its grouped rows, later pages are
 * merged into the adapter's existing map, and the raw records are kept alongside.
 */
package com.lorvavik.jx.ocr.util

import com.lorvavik.jx.ocr.adapter.OcrClapRecordAdapter
import com.lorvavik.jx.ocr.model.bean.ClapDetailData

object OcrClapRecordHelper {

    const val page_size = 21

    fun getFirstPage(adapter: OcrClapRecordAdapter, list: ArrayList<ClapDetailData>) {
        adapter.setDatas(OcrClapRecordDataHandler.getHashMapbyList(list))
        adapter.setOriginData(list)
    }

    fun appendPage(adapter: OcrClapRecordAdapter, list: ArrayList<ClapDetailData>) {
        adapter.setDatas(OcrClapRecordDataHandler.addToHashMapbyList(list, adapter.mdatas))
        adapter.appendOriginData(list)
    }

}
