/*
 * Pages a mixed list for an entry screen: intervention-instruction items first, fetched in pages
 * of five from an offset, and then task items fetched by a time cursor once instructions run out
 * and tasks are supported. Results and errors go out through LiveData fields, split into
 * first-page and next-page streams, while currentLoadTask and noMore tell the view which source is
 * loading and whether to stop. loadFirstPage must run before loadNextPage, because it sets
 * supportTask and the success path resets the cursors. List requests share one cancel handle, and
 * validity checks use a second.
 */
package com.lorvavik.jx.ocr.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorvavik.jx.ocr.adapter.OcrEntryAdapter.IData
import com.lorvavik.jx.ocr.model.bean.OcrOkayHttpMeta
import com.lorvavik.jx.ocr.model.bean.OcrOmsInterventionInstructionListResp
import com.lorvavik.jx.ocr.model.bean.OcrTaskListResp
import com.lorvavik.phone.bridge.http.HttpCancel

class OcrEntryViewModel : ViewModel() {
    companion object {
        /**
         * Instruction page size; a shorter reply marks instructions as exhausted, e.g. 3 items of
         * 5 sets noMoreI.
         */
        private const val PAGE_SIZE = 5
    }

    /**
     * 0 requests the first task page; afterwards it holds the startTime of the last task reply.
     */
    private var pointTime: Long = 0L  //任务数据分批返回游标
    /**
     * instructId of the last instruction received, sent as the start of the next instruction page.
     */
    private var offset: Long = 0L
    private var noMoreI: Boolean = false  //查看是否还有更多电子纠错本
    private var noMoreTask: Boolean = false //当前是否还有更多任务
    /**
     * True from a request's start until its success or error callback runs, or until
     * cancelLoading.
     */
    var isLoading: Boolean = false
        private set
    private var supportTask = false

    val hasOmsInterventionInstructionData = MutableLiveData<Boolean>()

    val firstPageData = MutableLiveData<List<IData>>()
    val firstPageError = MutableLiveData<OcrOkayHttpMeta>()

    val nextPageData = MutableLiveData<List<IData>>()
    val nextPageError = MutableLiveData<OcrOkayHttpMeta>()

    val queryValidSuccess = MutableLiveData<IData>()  //该任务是否还有效
    val queryValidError = MutableLiveData<OcrOkayHttpMeta>()

    val currentLoadTask = MutableLiveData<Boolean>()

    val noMore = MutableLiveData<Boolean>()

    private val cancelHandle = HttpCancel()
    private val cancelHandleOfQueryValid = HttpCancel()

    private fun reset() {
        pointTime = 0L
        offset = 0L
        noMoreI = false
        noMoreTask = false
        // Callers overwrite noMore after reset with the real value.
        noMore.value = true
    }

    fun loadFirstPage(supportTask: Boolean) {
        this.supportTask = supportTask
        currentLoadTask.value = false
        isLoading = true
        OcrEntryModel.fetchOmsInterventionInstructionList(0, PAGE_SIZE, cancelHandle,
            {
                isLoading = false
                // Cursors are cleared only once data arrives, so a failed first load keeps the
                // previous paging state.
                reset()

                var list = it.list ?: emptyList()
                val isEmptyI = list.isEmpty()
                noMoreI = list.size < PAGE_SIZE

                hasOmsInterventionInstructionData.value = !isEmptyI

                if (isEmptyI) {
                    // firstPageData is then posted by loadFirstTaskPage when the task reply
                    // arrives, not here.
                    if (supportTask) {
                        //如果没有电子纠错本数据，则且支持任务组件，则加载任务数据
                        loadFirstTaskPage()
                    } else {
                        firstPageData.value = emptyList()
                    }
                } else {
                    offset = list.last().instructId
                    firstPageData.value = list
                }
                // With task support noMore stays false, since tasks can follow; e.g. 2
                // instructions and no task support give noMore true.
                noMore.value = noMoreI && !supportTask
            },
            { errMsg: String?, errCode: Int? ->
                isLoading = false
                hasOmsInterventionInstructionData.value = false
                // With task support a failed instruction load falls back to tasks instead of
                // reporting firstPageError.
                if (supportTask) {
                    loadFirstTaskPage()
                } else {
                    firstPageError.value = OcrOkayHttpMeta().apply {
                        ecode = errCode
                        emsg = errMsg
                    }
                }

            })
    }

    fun loadNextPage() {
        // Once instructions are exhausted, paging moves to tasks, or posts an empty page as the
        // end signal when tasks are unsupported.
        if (noMoreI) {
            if (!supportTask) {
                nextPageData.value = emptyList()
            } else {
                loadNextTaskPage()
            }
            return
        }
        currentLoadTask.value = false
        isLoading = true
        OcrEntryModel.fetchOmsInterventionInstructionList(offset, PAGE_SIZE, cancelHandle,
            {

                isLoading = false
                var list = it.list ?: ArrayList()

                val isEmptyI = list.isEmpty()
                noMoreI = list.size < PAGE_SIZE

                if (!isEmptyI) {
                    offset = list.last().instructId
                }

                // Posted even when empty, so the view can end its load-more state.
                nextPageData.value = list
                noMore.value = noMoreI && !supportTask
            },
            { errMsg: String?, errCode: Int? ->
                isLoading = false
                nextPageError.value = OcrOkayHttpMeta().apply {
                    ecode = errCode
                    emsg = errMsg
                }
            })
    }

    //加载第一页任务数据
    private fun loadFirstTaskPage() {
        isLoading = true
        currentLoadTask.value = true
        OcrEntryModel.fetchMagicTaskOriginList(0L, cancelHandle,
            {
                isLoading = false
                reset()
                // Marking instructions done routes every later loadNextPage call to
                // loadNextTaskPage; noMore is false because task paging sets no end flag.
                noMoreI = true
                noMore.value = false

                pointTime = it.startTime
                val vd = OcrTaskAdapterDataHandler.getViewData(it)
                firstPageData.value = vd
            },
            { errMsg: String?, errCode: Int? ->
                isLoading = false
                firstPageError.value = OcrOkayHttpMeta().apply {
                    ecode = errCode
                    emsg = errMsg
                }
            })
    }


    private fun loadNextTaskPage() {
        isLoading = true
        currentLoadTask.value = true
        OcrEntryModel.fetchMagicTaskOriginList(pointTime, cancelHandle,
            {

                isLoading = false

                // The reply's startTime becomes the cursor for the following task request.
                pointTime = it.startTime
                val vd = OcrTaskAdapterDataHandler.getViewData(it)
                nextPageData.value = vd
            },
            { errMsg: String?, errCode: Int? ->
                isLoading = false
                nextPageError.value = OcrOkayHttpMeta().apply {
                    ecode = errCode
                    emsg = errMsg
                }
            })
    }

    override fun onCleared() {
        cancelLoading()
    }

    fun cancelLoading() {
        cancelHandle.cancel()
        cancelHandleOfQueryValid.cancel()
        // Cleared here because a cancelled request's callbacks are not relied on to reset it.
        isLoading = false
    }

    fun queryValid(data: OcrTaskListResp.InfoItem) {
        // Cancels any earlier check so that only the latest item's result is posted.
        cancelHandleOfQueryValid.cancel()
        OcrEntryModel.fetchMagicTaskStatusById(
            cancelHandleOfQueryValid, data.taskId, data.taskName,
            {
                // selected is true only when taskStatus is 0; the same object is posted back to
                // the view.
                data.selected = it.taskStatus == 0
                queryValidSuccess.value = data
            },
            { errMsg: String?, errCode: Int? ->
                queryValidError.value = OcrOkayHttpMeta().apply {
                    ecode = errCode
                    emsg = errMsg
                }
            })
    }

    fun queryValid(data: OcrOmsInterventionInstructionListResp.Item) {
        cancelHandleOfQueryValid.cancel()
        OcrEntryModel.fetchInstructionStatusById(
            cancelHandleOfQueryValid, data.instructId,
            {
                // Here selected is true only when status is 1.
                data.selected = it.status == 1
                queryValidSuccess.value = data
            },
            { errMsg: String?, errCode: Int? ->
                queryValidError.value = OcrOkayHttpMeta().apply {
                    ecode = errCode
                    emsg = errMsg
                }
            })
    }
}
