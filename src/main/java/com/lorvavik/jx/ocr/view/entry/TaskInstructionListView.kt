/*
 * Defines task list paging callbacks: success and error methods for first and later pages, with a
 * nullable error code and message.
 */
package com.lorvavik.jx.ocr.view.entry

import com.lorvavik.jx.ocr.model.bean.OcrTaskListResp

internal interface TaskInstructionListView {

    fun onFirstPageLoaded(list: List<OcrTaskListResp.InfoItem>)
    fun onNextPageLoaded(list: List<OcrTaskListResp.InfoItem>)
    fun onFirstPageError(code: Int?, msg: String?)
    fun onNextPageError(code: Int?, msg: String?)
}
