/*
 * These are the callbacks the presenter uses to deliver first-page and next-page results or
 * errors. code may be null.
 */
package com.lorvavik.jx.ocr.view.entry

import com.lorvavik.jx.ocr.model.bean.OcrJkInterventionInstructionListResp

interface SpaceInstructionListView {

    fun onFirstPageLoaded(list: List<OcrJkInterventionInstructionListResp.Item>)

    fun onFirstPageError(code: Int?, msg: String?)

    fun onNextPageLoaded(list: List<OcrJkInterventionInstructionListResp.Item>)

    fun onNextPageError(code: Int?, msg: String?)

}
