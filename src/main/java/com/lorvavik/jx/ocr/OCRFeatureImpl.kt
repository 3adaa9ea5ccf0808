/*
 * Wraps the OCR server calls in callbacks and opens the OCR camera screen. Each fetch method reads
 * its URL from the OCRSettingImpl held by the registered OCRModuleService. It then posts the
 * current OKUser token and uid through OkayHttpPost. On success it calls the caller's block with
 * code 0 and "success". On failure it passes the failure's message and code, using -1 when the
 * code is null. fetchCameraToggle chains the two requests, sending the new-task request only after
 * the toggle request succeeds with magicPower true.
 */
package com.lorvavik.jx.ocr

import android.app.Activity
import com.lorvavik.component.module.moduleServiceProvider
import com.lorvavik.jx.lib.http.OkayHttpPost
import com.lorvavik.jx.module.account.data.OKUser
import com.lorvavik.jx.module.base.modules.OCRFeature
import com.lorvavik.jx.module.base.modules.OCRModuleService
import com.lorvavik.jx.module.base.modules.OCRSettingImpl
import com.lorvavik.jx.ocr.model.bean.OCR_FetchNewTaskMessageResponse
import com.lorvavik.jx.ocr.model.bean.OCR_FetchToggleResponse
import com.lorvavik.jx.ocr.view.OCR_CameraActivity

class OCRFeatureImpl : OCRFeature {

    /**
     * The notice flag is true only when noticeStatus is 1, and noticeMsg goes with it; a failure
     * reports false and an empty message.
     */
    override fun fetchNewTask(block: (Int, String, Boolean, String) -> Unit) {
        val fetchNewTaskUrl = (moduleServiceProvider().getModuleServiceImpl(OCRModuleService::class).setting as OCRSettingImpl).fetchNewTaskUrl
        OkayHttpPost<OCR_FetchNewTaskMessageResponse>(fetchNewTaskUrl)
            .params {
                put("token", OKUser.token)
                put("uid", OKUser.uid)
                // This call sends showType 1, while fetchCameraToggle sends 2 to the same URL.
                put("showType", 1)
            }
            .onSuccess {
                val data = it.data
                block(0, "success", data.noticeStatus == 1, data.noticeMsg)
            }
            .onFailed { msg, code ->
                val _code = code ?: -1
                // A null failure code becomes -1, so the callback always receives an Int distinct
                // from nothing.
                block(_code, msg, false, "")
            }
            .request()
    }

    /**
     * Passes magicPower straight through as enable; any failure reports false.
     */
    override fun fetchToggle(block: (responseCode:Int, msg:String, enable:Boolean) -> Unit) {
        val fetchToggleUrl = (moduleServiceProvider().getModuleServiceImpl(OCRModuleService::class).setting as OCRSettingImpl).fetchToggleUrl
        OkayHttpPost<OCR_FetchToggleResponse>(fetchToggleUrl)
            .params {
                put("token", OKUser.token)
                put("uid", OKUser.uid)
            }
            .onSuccess {
                val data = it.data
                val enable = data.magicPower
                block(0, "success", enable)
            }
            .onFailed { msg, code ->
                val _code = code ?: -1
                block(_code, msg, false)
            }
            .request()
    }

    // The task state is only queried when the feature toggle is on; otherwise it reports disabled.
    override fun fetchCameraToggle(block: (responseCode: Int, msg: String, taskEnable: Boolean) -> Unit) {
        val fetchToggleUrl = (moduleServiceProvider().getModuleServiceImpl(OCRModuleService::class).setting as OCRSettingImpl).fetchToggleUrl

        OkayHttpPost<OCR_FetchToggleResponse>(fetchToggleUrl)
            .params {
                put("token", OKUser.token)
                put("uid", OKUser.uid)
            }
            .onSuccess {
                val magicPower = it.data.magicPower
                if (magicPower) {
                    // Runs inside the first request's success callback, so the second post starts
                    // only after the toggle answer arrives.
                    OkayHttpPost<OCR_FetchNewTaskMessageResponse>(
                        (moduleServiceProvider().getModuleServiceImpl(
                            OCRModuleService::class
                        ).setting as OCRSettingImpl).fetchNewTaskUrl
                    )
                        .params {
                            put("token", OKUser.token)
                            put("uid", OKUser.uid)
                            put("showType", 2)
                        }
                        .onSuccess { fetchNewTaskMessage ->
                            val enable = fetchNewTaskMessage.data.noticeStatus == 1
                            block(0, "success", enable)
                        }
                        .onFailed { msg, code ->
                            val _code = code ?: -1
                            block(_code, msg, false)
                        }
                        .request()
                } else {
                    // A disabled toggle still counts as success: code 0 with taskEnable false, and
                    // no second request is sent.
                    block(0, "success", false)
                }
            }
            .onFailed { msg, code ->
                val _code = code ?: -1
                // A failed toggle request reports false without trying the task request.
                block(_code, msg, false)
            }
            .request()
    }

    override fun launchCamera(activity: Activity, supportTask: Boolean) {
        // supportTask is handed to OCR_CameraActivity.launch unchanged.
        OCR_CameraActivity.launch(activity, supportTask)
    }
}
