/*
 * Wraps three paged network requests behind callbacks: the instruction list is posted directly
 * through httpDelegate, while the OMS instruction list and the task list go through OcrEntryModel.
 * Every call creates an HttpCancel and adds it to one shared list, so a single cancel() aborts all
 * requests started since the last cancel. A null list in an instruction response reaches the
 * caller as an empty list.
 */
package com.lorvavik.jx.ocr.view.entry

import com.lorvavik.jx.ocr.model.OcrEntryModel
import com.lorvavik.jx.ocr.model.OcrTaskAdapterDataHandler
import com.lorvavik.jx.ocr.model.bean.OcrJkInterventionInstructionListResp
import com.lorvavik.jx.ocr.model.bean.OcrOmsInterventionInstructionListResp
import com.lorvavik.jx.ocr.model.bean.OcrTaskListResp
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.http.httpDelegate
import com.lorvavik.phone.ocr.api.internal.baseHost
import com.lorvavik.phone.ocr.api.internal.ocrUrls
import org.json.JSONObject
import java.util.LinkedList

class OcrEntryModel2 {

    /**
     * Grows by one token per request and is emptied only by cancel(), so it also keeps tokens of
     * requests that already finished.
     */
    private val cancels = LinkedList<HttpCancel>()

    fun loadSpaceInstructionList(
        lastID: Long,
        pageSize: Int,
        success: (List<OcrJkInterventionInstructionListResp.Item>) -> Unit,
        failed: (String, Int?) -> Unit
    ) {
        // The body carries offset = lastID and pageSize. The failure lambda forwards the message
        // and code, then returns true to httpDelegate.
        httpDelegate.post(
            OcrJkInterventionInstructionListResp::class.java,
            baseHost + ocrUrls.jkInstructionList,
            { p: JSONObject ->
                p.put("offset", lastID).put("pageSize", pageSize)
            },
            HttpCancel().also { cancels.add(it) },
            { data: OcrJkInterventionInstructionListResp ->
                success(data.data?.list ?: emptyList())
            },
            { msg: String, code: Int? ->
                failed(msg, code)
                true
            }
        )
    }

    fun loadOMSInstructionList(
        lastID: Long,
        pageSize: Int,
        success: (List<OcrOmsInterventionInstructionListResp.Item>) -> Unit,
        failed: (String, Int?) -> Unit
    ) {
        OcrEntryModel.fetchOmsInterventionInstructionList(lastID, pageSize, HttpCancel().also { cancels.add(it) },
            { success(it.list ?: emptyList()) }, failed)
    }

    fun loadTaskList(lastTime: Long, onResp: (OcrTaskListResp.Data) -> Unit, onFailed: (String?, Int?) -> Unit) {
        OcrEntryModel.fetchMagicTaskOriginList(lastTime, HttpCancel().also { cancels.add(it) }, onResp, onFailed)
    }

    /**
     * Whether the first page of tasks holds any task.
     */
    fun checkTaskExists(exists: (Boolean) -> Unit, failed: (String?, Int?) -> Unit) {
        // Asks for the page at lastTime 0 and judges emptiness from the view data that
        // OcrTaskAdapterDataHandler builds, not from the raw response. Failures pass straight to
        // failed.
        loadTaskList(0, { exists(OcrTaskAdapterDataHandler.getViewData(it).isNotEmpty()) }, failed)
    }

    /**
     * Each token is cancelled before the list is cleared, so later requests start a fresh set.
     */
    fun cancel() {
        for (i in cancels) {
            i.cancel()
        }
        cancels.clear()
    }
}
