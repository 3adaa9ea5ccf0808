/*
 * Singleton that feeds pages of task records into a MagicTaskRecordAdapter as one flat list, with
 * a page_size of 10 and a more-data flag. getFirstPage sets the adapter's data, and appendPage
 * extends it.
 */
package com.lorvavik.jx.module.student.obser.helper

import android.util.Log
import com.lorvavik.jx.lib.widget.recyclerView.CommonErrorFooterItemBean
import com.lorvavik.jx.lib.widget.recyclerView.CommonLoadingFooterItemBean
import com.lorvavik.jx.module.student.obser.adapter.MagicTaskRecordAdapter
import com.lorvavik.jx.module.student.obser.bean.MagicTaskRecordListResp

object MagicTaskRecordListHelper {

    var TAG: String = MagicTaskRecordListHelper::class.java.simpleName

    const val page_size = 10
    var hasMoreData = true

    private val errorItemBean = CommonErrorFooterItemBean()
    private val loadingItemBean = CommonLoadingFooterItemBean()

    fun getFirstPage(adapter: MagicTaskRecordAdapter, list: List<MagicTaskRecordListResp.Item>) {
        // The cast passes the incoming list object itself to the adapter, not a copy.
        adapter.setDatas(list as MutableList<Any>?)
        Log.d(TAG, "getFirstPage--------------------------- ,  " + list.size)
    }

    fun appendPage(adapter: MagicTaskRecordAdapter, list: List<MagicTaskRecordListResp.Item>) {
        Log.d(TAG, "appendPage--------------------------- ,  " + list.size)

        // The adapter's own mdatas is grown in place and handed back to setDatas, so earlier pages
        // stay ahead of the new items.
        val datas = adapter.mdatas
        datas.addAll(list)
        adapter.setDatas(datas)
    }
}
