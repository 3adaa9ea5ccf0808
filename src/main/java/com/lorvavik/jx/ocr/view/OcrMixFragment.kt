/*
 * Sends a captured image URL through OcrSubmitModel.submitMix and, on success, opens
 * OcrAnyDetailActivity with from set to 1, so the result overlay starts open.
 */
package com.lorvavik.jx.ocr.view

import com.lorvavik.jx.ocr.model.OcrSubmitModel
import com.lorvavik.phone.bridge.http.HttpCancel

class OcrMixFragment : OcrBaseMixFragment(){
    override fun getTitle(): String = "随手拍"
    private val cancelHandler = HttpCancel()
    override fun commitReal(
        imageUrl: String,
        onSuccess: () -> Unit,
        onFail: (message: String, code: Int) -> Unit
    ) {
        OcrSubmitModel.submitMix(imageUrl,cancelHandler,{
            activity?.let { it1 ->
                val id = it?.photoId?:0L
                // A missing response or photoId falls back to 0.
                OcrAnyDetailActivity.launcherActivity(it1,1,id)
            }
            onSuccess()
        }) { message, code -> onFail(message, code ?: -1) }
    }

    override fun onInterceptHideEntryAction(): Boolean = false
}
