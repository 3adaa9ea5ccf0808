/*
 * Declares the click callbacks the entry screen's host implements. A list item click also passes
 * the tapped item and a selection handle.
 */
package com.lorvavik.jx.ocr.view.entry

import com.lorvavik.jx.ocr.model.bean.OcrJkInterventionInstructionListResp

interface OcrEntryCallback {

    fun onClapClick()

    /**关闭页面*/
    fun onCloseClick()

    fun onClickJkEmptyIKnow()

    /**点击列表项*/
    fun onSpaceListItemClick(bean: OcrJkInterventionInstructionListResp.Item, selectedHandle: OcrEntryListSelectedHandle)
}
