/*
 * Sends a POST with the user's uid and token for the subject list and publishes the result through
 * LiveData. A successful body goes to subjectListData and a failure's message and code go to
 * subjectListError. The single cancel handle covers the request, so cancelLoading and onCleared
 * both stop one still running.
 */
package com.lorvavik.jx.module.student.obser.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvavik.jx.lib.http.OkayHttpMeta
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.lib.http.core.HttpCancelHandle
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.values.OkayUrls
import com.lorvavik.jx.module.student.obser.bean.MMSubjectListResp

/**
 * The subjects that have weak knowledge points; a non-empty list starts with the "全部" entry,
 * whose page drives the tab's empty and error states.
 */
class SubjectListViewModel : ViewModel() {

    /**
     * Gets resp.data as it came, so observers can see null when the body has no data. An empty
     * list is published as empty, without a front item.
     */
    val subjectListData = MutableLiveData<MMSubjectListResp.Data?>()
    val subjectListError = MutableLiveData<OkayHttpMeta>()

    private val cancelHandle = HttpCancelHandle()

    fun loadSubjectList() {
        OkayHttpPost<MMSubjectListResp>(OkayUrls.baseHost + "sapi/content/witch/subject_list")
            .params {
                it.put("uid", OKUser.uid)
                it.put("token", OKUser.token)
            }.onSuccess { resp ->
                resp.data?.subject_list?.takeIf { it.isNotEmpty() }?.let {
                    // The list is replaced on the response object itself, so the published data
                    // carries it. Example: a response with subjects A and B is published as three
                    // items: the all-subjects item, then A, then B.
                    resp.data.subject_list = listOf(MMSubjectListResp.Item.createAllSubjectItem()) + it
                }
                subjectListData.value = resp.data
            }.onFailed { msg, code ->
                subjectListError.value = OkayHttpMeta().apply {
                    emsg = msg
                    ecode = code
                }
            }.gzip(false)
            .cancelHandle(cancelHandle)
            .request()
    }

    fun cancelLoading() {
        cancelHandle.cancel()
    }

    /**
     * Cancels through the shared handle once the view model is cleared.
     */
    override fun onCleared() {
        cancelLoading()
    }
}
