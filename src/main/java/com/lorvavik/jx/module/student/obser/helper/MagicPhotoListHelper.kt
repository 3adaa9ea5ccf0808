/*
 * Singleton holding paging state for the learning-analysis list and feeding each page into an
 * AnalysisAdapter through MagicPhotoDataHandle. getFirstPage replaces the adapter's data with a
 * fresh month map, while appendPage merges into the adapter's current mdatas, so the first page
 * must be loaded before any append.
 */
package com.lorvavik.jx.module.student.obser.helper

import android.util.Log
import com.lorvavik.jx.lib.widget.recyclerView.CommonErrorFooterItemBean
import com.lorvavik.jx.lib.widget.recyclerView.CommonLoadingFooterItemBean
import com.lorvavik.jx.module.student.obser.adapter.AnalysisAdapter
import com.lorvavik.jx.module.student.obser.analyse.MagicAnalysisListActivity
import com.lorvavik.jx.module.student.obser.bean.LearningAnalysisListResp

object MagicPhotoListHelper {

    var TAG: String = MagicAnalysisListActivity::class.java.simpleName

    const val page_size = 20
    var lastTaskId: Long = 0
    var hasMoreData = true

    private val errorItemBean = CommonErrorFooterItemBean()
    private val loadingItemBean = CommonLoadingFooterItemBean()

    fun getFirstPage(adapter: AnalysisAdapter, list: List<LearningAnalysisListResp.Item>) {
        // list.last() throws on an empty list, so each page passed in must be non-empty; its last
        // task_id is kept in lastTaskId.
        lastTaskId = list.last().task_id
        adapter.setDatas(MagicPhotoDataHandle.getHashMapbyList(list))
        Log.d(TAG, "getFirstPage---------------------------size=" + list.size)
    }

    fun appendPage(adapter: AnalysisAdapter, list: List<LearningAnalysisListResp.Item>) {
        Log.d(TAG, "appendPage---------------------------size=" + list.size)

        lastTaskId = list.last().task_id
        adapter.setDatas(MagicPhotoDataHandle.addToHashMapbyList(list, adapter.mdatas))
    }


}
