/*
 * Loads a paged course list with a POST of uid, token, type, page number and
 * ListHelper.pageSizeMin, and publishes each page as a mutable list. The first and next page share
 * one private load, which differs only in the page asked for and the LiveData pair it reports to.
 * A loading flag is raised before the request and dropped on success or failure, so callers can
 * check isLoading before asking for more.
 */
package com.lorvavik.jx.module.student.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvavik.jx.lib.http.OkayHttpMeta
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.ListHelper
import com.lorvavik.jx.module.student.bean.StuLivingListResp

/**
 * The live (type 1) or replay (type 2) course list, 1-based pages of ListHelper.pageSizeMin;
 * the page number moves on only when a page arrives.
 */
class StuLivingListViewModel : ViewModel() {

    val firstPageData = MutableLiveData<MutableList<StuLivingListResp.Data>?>()
    val firstPageError = MutableLiveData<OkayHttpMeta>()
    val nextPageData = MutableLiveData<MutableList<StuLivingListResp.Data>?>()
    val nextPageError = MutableLiveData<OkayHttpMeta>()

    private var loading = false
    /**
     * Holds the last page that arrived, and a failed page leaves it unchanged, so loadNextPage
     * asks for the same page again. Example: pages 1 and 2 arrived and page 3 failed, so
     * currentPage is 2 and the retry asks for 3.
     */
    private var currentPage = 1
    private val cancelHandle = HttpCancelHandle()

    fun isLoading(): Boolean = loading

    /**
     * Always asks for page 1. currentPage becomes 1 only once that page arrives.
     */
    fun loadFirstPage(type: Int) = load(type, 1, firstPageData, firstPageError)

    fun loadNextPage(type: Int) = load(type, currentPage + 1, nextPageData, nextPageError)

    private fun load(type: Int, page: Int, data: MutableLiveData<MutableList<StuLivingListResp.Data>?>, error: MutableLiveData<OkayHttpMeta>) {
        loading = true
        OkayHttpPostEntity(OkayUrls.baseHost + "sapi/course/course_online/course_list", StuLivingListResp::class.java)
            .params {
                put("uid", OKUser.uid)
                put("token", OKUser.token)
                put("type", type)
                put("page_no", page)
                put("page_size", ListHelper.pageSizeMin)
            }.onSuccess {
                loading = false
                currentPage = page
                // Null when the body has no data or no list, so observers get null rather than an
                // empty list.
                data.value = it.data?.list?.toMutableList()
            }.onFailed { msg, code ->
                loading = false
                error.value = OkayHttpMeta().apply {
                    emsg = msg
                    ecode = code
                }
            }.cancelHandle(cancelHandle)
            .request()
    }

    override fun onCleared() {
        cancelHandle.cancel()
    }
}
