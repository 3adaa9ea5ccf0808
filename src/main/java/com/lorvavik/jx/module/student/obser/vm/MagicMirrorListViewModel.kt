/*
 * Pages through a subject's knowledge list: loadFirstPage and loadNextPage both call loadData,
 * which posts the page number, a fixed page size, the subject id and the user's credentials. Their
 * callbacks clear isLoading, advance currentPage only on success, and publish lists or errors on
 * separate LiveData for the first and later pages. One cancel handle covers every request, and
 * cancelLoading, also run from onCleared, cancels it and clears isLoading.
 */
package com.lorvavik.jx.module.student.obser.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvavik.jx.lib.http.OkayHttpMeta
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.OkayHttpPostEntity
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.obser.bean.MMKnowledgeListResp

class MagicMirrorListViewModel : ViewModel() {

    /**
     * Set before each request and cleared in both callbacks; neither load method reads it, so it
     * only prevents overlapping loads where callers check it.
     */
    var isLoading = false
        private set

    var currentPage = 1
        private set

    val firstPageData = MutableLiveData<List<MMKnowledgeListResp.Item>>()
    val firstPageError = MutableLiveData<OkayHttpMeta>()

    val nextPageData = MutableLiveData<List<MMKnowledgeListResp.Item>>()
    val nextPageError = MutableLiveData<OkayHttpMeta>()


    private val cancelHandle = HttpCancelHandle()

    fun loadFirstPage(subjectId: String?) {
        isLoading = true
        // currentPage is reset to 1 only on success, so a failed reload keeps the earlier page
        // count.
        loadData(subjectId, 1, success = { list ->
            isLoading = false
            currentPage = 1
            firstPageData.value = list
        }, failed = { msg, code ->
            isLoading = false
            firstPageError.value = OkayHttpMeta().apply {
                emsg = msg
                ecode = code
            }
        })
    }

    fun loadNextPage(subjectId: String?) {
        // With currentPage 3 this requests page 4; currentPage becomes 4 only on success, so after
        // a failure the next call asks for page 4 again.
        val nextPage = currentPage + 1
        isLoading = true
        loadData(subjectId, nextPage, success = { list ->
            isLoading = false
            currentPage = nextPage
            nextPageData.value = list
        }, failed = { msg, code ->
            isLoading = false
            nextPageError.value = OkayHttpMeta().apply {
                emsg = msg
                ecode = code
            }
        })
    }

    override fun onCleared() {
        cancelLoading()
    }

    fun loadData(
        subjectId: String?,
        pageNo: Int,
        success: (List<MMKnowledgeListResp.Item>?) -> Unit,
        failed: (String, Int?) -> Unit,
    ) {
        val url = OkayUrls.baseHost + "sapi/content/witch/knowlege_list"

        OkayHttpPost()
            .entity(url, MMKnowledgeListResp::class.java)
            .params {
                put("page_no", pageNo)
                put("page_size", 20)
                put("subject_id", subjectId)
                put("uid", OKUser.uid)
                put("token", OKUser.token)
            }.onSuccess {
                // data or list may be null, and that null is passed on and posted as the page
                // value.
                success(it.data?.list)
            }.onFailed { msg, code ->
                failed(msg, code)
            }.gzip(false)
            .cancelHandle(cancelHandle)
            .request()
    }


    /**
     * Returns twenty entries that are all the same Item instance, so a change to one shows in
     * every entry.
     */
    private fun testList(): List<MMKnowledgeListResp.Item> {
        val list = arrayListOf<MMKnowledgeListResp.Item>()
        val item = MMKnowledgeListResp.Item().apply {
            this.subject_name = "\u6570\u636e"
            this.k_name = "\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876\u9876"
            this.k_type = "c"
        }
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)
        list.add(item)

        return list
    }


    fun cancelLoading() {
        cancelHandle.cancel()
        // The flag is cleared here rather than in the callbacks, so it reads false as soon as the
        // request is cancelled.
        isLoading = false
    }


}
