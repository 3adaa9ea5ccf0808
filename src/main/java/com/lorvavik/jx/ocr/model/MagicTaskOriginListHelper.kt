/*
 * Keeps list paging state in a process-wide object and moves server pages into the adapter. Both
 * methods convert the data through MagicTaskOriginDataHandle and then replace the adapter's whole
 * list.
 */
package com.lorvavik.jx.ocr.model

import android.util.Log
import com.lorvavik.jx.lib.widget.recyclerView.CommonErrorFooterItemBean
import com.lorvavik.jx.lib.widget.recyclerView.CommonLoadingFooterItemBean

/**
 * description: 收集公共变量和方法
 */
object MagicTaskOriginListHelper {

    const val page_size = 10

    var TAG: String = MagicTaskOriginListHelper::class.java.simpleName

    var hasMoreData = true   //整个列表是否还有下一页

    /**
     * As a field of a singleton, this value is shared by every user of this object and persists
     * until it is assigned again.
     */
    var lastTaskId = 0L

    private val errorItemBean = CommonErrorFooterItemBean()

    private val loadingItemBean = CommonLoadingFooterItemBean()

    fun getFirstPage(
        adapter: MagicTaskOriginAdapter,
        data: MagicTaskOiriginListResp.Data
    ) {
        val firstPageData = MagicTaskOriginDataHandle.getViewData(data)
        adapter.setDatas(firstPageData)
        Log.d(TAG, "getFirstPage---------------------------size=${firstPageData.size}")
    }

    fun appendPage(
        adapter: MagicTaskOriginAdapter,
        data: MagicTaskOiriginListResp.Data
    ) {
        // The merge starts from the adapter's current items, cast to InfoItem, so the new page is
        // added to what is already shown before setDatas replaces the list.
        val dataList = MagicTaskOriginDataHandle.addDataToList(
            data,
            adapter.mdatas as List<MagicTaskOiriginListResp.InfoItem>
        )
        adapter.setDatas(dataList)
    }
}
