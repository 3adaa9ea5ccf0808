/*
 * Routes clicks from the entry page to the camera activity: closing, choosing the clap mode, or
 * picking an instruction from the list. Picking an item checks its status through
 * InstructionStatusChecker while a loading indicator shows, and only an unexpired item becomes the
 * selected instruction page.
 */
package com.lorvavik.jx.ocr.view

import com.lorvavik.jx.ocr.model.bean.OcrJkInterventionInstructionListResp
import com.lorvavik.jx.ocr.view.entry.InstructionStatusChecker
import com.lorvavik.jx.ocr.view.entry.OcrEntryCallback
import com.lorvavik.jx.ocr.view.entry.OcrEntryListSelectedHandle
import com.lorvavik.phone.bridge.internal.toast
import com.lorvavik.phone.bridge.internal.toastOnFailed

internal class OcrEntryCallbackImpl(private val activity: OcrCameraActivity) : OcrEntryCallback {

    override fun onCloseClick() {
        // With an instruction already selected, closing only hides the entry; otherwise it backs
        // out through checkAndDoBackForJK.
        if (activity.jkSelected) {
            activity.hideEntry()
        } else {
            activity.checkAndDoBackForJK()
        }
    }

    override fun onClickJkEmptyIKnow() {
        activity.checkAndDoBackForJK()
    }

    override fun onClapClick() {
        activity.titleStr = "拍作业（试卷）"
        activity.updateTitle()
        activity.hideEntry()
    }

    override fun onSpaceListItemClick(
        bean: OcrJkInterventionInstructionListResp.Item,
        selectedHandle: OcrEntryListSelectedHandle
    ) {
        // Both the success and error callbacks dismiss this loading indicator.
        activity.showLoading()
        InstructionStatusChecker.checkJK(
            instructId = bean.instructId,
            success = {
                activity.dismissLoading()
                // status 2: the instruction has expired
                if (it == 2) {
                    toast(activity, "该内容已过期，不能拍摄")
                } else {
                    activity.jkSelected = true
                    selectedHandle.notifySelected(bean.instructId)
                    activity.titleStr = bean.title
                    // The cast below relies on changePageByTitle having switched currentPage to
                    // the instruction fragment; otherwise it throws ClassCastException.
                    activity.changePageByTitle("教空指令")
                    val page = activity.currentPage as OcrJkInstructionFragment
                    page.onJKInstructionChanged(bean.title, bean.instructId, bean.subject)
                    activity.hideEntry()
                }
            },
            error = {
                activity.dismissLoading()
                toastOnFailed(it)
            })
    }
}
