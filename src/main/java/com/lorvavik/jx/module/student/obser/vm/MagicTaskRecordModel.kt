/*
 * Backs the magic task record list with paged loading. loadFirstPage and loadNextPage both call
 * MagicTaskHttp.fetchMagicRecordList through one shared cancel handle. Their callbacks clear
 * isLoading and post the list's Data or an OkayHttpMeta error to separate first-page and next-page
 * LiveData. loadNextPage takes an isAll flag: 1 posts null to nextPageData without any request,
 * and 2 fetches the given page. Clearing the ViewModel cancels pending requests.
 */
package com.lorvavik.jx.module.student.obser.vm

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lorvavik.jx.lib.http.OkayHttpMeta
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.student.obser.bean.MagicTaskRecordListResp
import com.lorvavik.jx.module.student.obser.model.MagicTaskHttp

/**
 * 魔法学习记录列表ViewModel
 */
class MagicTaskRecordModel : ViewModel() {
    var isLoading = false
        private set

    // 日志
    var TAG: String = MagicTaskRecordModel::class.java.simpleName

    // 第一页数据
    val firstPageData = MutableLiveData<MagicTaskRecordListResp.Data>()

    // 第一页数据错误
    val firstPageError = MutableLiveData<OkayHttpMeta>()

    // 下一页数据
    val nextPageData = MutableLiveData<MagicTaskRecordListResp.Data>()

    // 下一页数据错误
    val nextPageError = MutableLiveData<OkayHttpMeta>()

    fun loadFirstPage(pageNo: Int) {
        isLoading = true
        Log.d(TAG, "*****************loadFirstPage: pageNe=$pageNo ")
        MagicTaskHttp.fetchMagicRecordList(pageNo, cancelHandle, success = {
            isLoading = false
            firstPageData.value = it
        }, failed = { emsg, ecode ->
            isLoading = false
            firstPageError.value = OkayHttpMeta().apply {
                this.emsg = emsg
                this.ecode = ecode
            }
        })
    }

    /**
     * 加载下一页
     * @param isAll 是否全部加载
     */
    fun loadNextPage(isAll: Int, pageNo: Int) {
        isLoading = true
        Log.d(TAG, "******1为是全部，2为非全部***********loadNextPage:isAll=$isAll pageNe=$pageNo ")
        if (isAll == 1) {
            isLoading = false
            // Null on nextPageData tells observers that no further page is coming. isLoading was
            // set just above and is cleared again at once, since no request runs.
            nextPageData.value = null
        } else if (isAll == 2) {

            MagicTaskHttp.fetchMagicRecordList(pageNo, cancelHandle, success = {
                isLoading = false
                nextPageData.value = it
            }, failed = { emsg, ecode ->
                isLoading = false
                nextPageError.value = OkayHttpMeta().apply {
                    this.emsg = emsg
                    this.ecode = ecode
                }
            })

        }
    }

    /**
     * One handle covers first-page and next-page requests, so cancelLoading stops whichever is
     * pending.
     */
    private val cancelHandle = HttpCancelHandle()

    override fun onCleared() {
        cancelLoading()
    }


    fun cancelLoading() {
        cancelHandle.cancel()
        isLoading = false
    }
}
