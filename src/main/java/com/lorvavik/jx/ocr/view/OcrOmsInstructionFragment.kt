/*
 * Submits an image for the OMS instruction whose id was last set through onOmsInstructionChanged.
 * On success it opens the order detail screen and reports success; on failure it forwards the
 * message and code.
 */
package com.lorvavik.jx.ocr.view

import com.lorvavik.jx.ocr.model.OcrSubmitModel
import com.lorvavik.jx.ocr.model.bean.OcrOmsInstructionSubmitInfo
import com.lorvavik.phone.bridge.http.HttpCancel

/**
 * OMS指令
 */
class OcrOmsInstructionFragment : OcrBaseMixFragment() {

    private var id: Long? = null

    private val cancelHandler = HttpCancel()

    override fun commitReal(imageUrl: String, onSuccess: () -> Unit, onFail: (String, Int) -> Unit) {
        OcrSubmitModel.submitOMSInstruction(imageUrl, id, cancelHandler, { it: OcrOmsInstructionSubmitInfo.Data? ->
            activity?.let { it1 -> OcrOrderDetailActivity.launcherActivity(it1, 1, id?.toLong() ?: 0, it?.photoId ?: 0) }
            onSuccess.invoke()
        }) { message, code -> onFail(message, code ?: -1) }
    }

    fun onOmsInstructionChanged(id: Long?) {
        this.id = id
    }

    override fun onInterceptHideEntryAction(): Boolean {
        // Intercepts while no instruction id has been set.
        return id == null
    }

    override fun getTitle(): String = "OMS指令"
}
