/*
 * Defines the callbacks a paging presenter drives, with success and error methods for the first
 * page and for later pages.
 */
package com.lorvavik.jx.ocr.view.entry

import com.lorvavik.jx.ocr.model.bean.OcrOmsInterventionInstructionListResp

internal interface OMSInstructionListView {

    fun onFirstPageLoaded(list: List<OcrOmsInterventionInstructionListResp.Item>)
    fun onNextPageLoaded(list: List<OcrOmsInterventionInstructionListResp.Item>)
    fun onFirstPageError(code: Int?, msg: String?)
    fun onNextPageError(code: Int?, msg: String?)
}
