/*
 * Runs a camera page inside a pager. The camera opens when the page shows, and a taken picture
 * stops the camera and is shown full size. Commit then saves, uploads and submits that picture for
 * the current task id. uiState moves through changeState, and the back, pause and recover hooks
 * check it. reset drops the picture, the saved result and any submit in flight; it runs when the
 * page hides, pauses or loses its view. The upload runs in a Task, and upload failures come back
 * through runOnUiThreadWithCameraHost.
 */
package com.lorvavik.jx.ocr.view

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.lorvavik.jx.lib.baseutil.ext.setOnClickListener2
import com.lorvavik.jx.lib.widget.dialog.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.lib.widget.dialog.okayDialog
import com.lorvavik.jx.lib.widget.screen.adaptPxUI
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.model.OcrSubmitModel
import com.lorvavik.jx.ocr.view.OcrTaskFragment.Result
import com.lorvavik.jx.ocr.work.Task
import com.lorvavik.phone.bridge.IUploadListener
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.newUploader
import com.lorvavik.phone.bridge.internal.setVisibleOrGone
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraView
import kotlinx.android.synthetic.main.ocr_fragment_task.*
import org.opencv.utils.BitmapUtils

/**
 * The old camera's "任务" page (OcrTaskFragment's flow on OCR_BaseCameraFragment): a picture of
 * the task is previewed; commit compresses, uploads and submits it for the task set by
 * onTaskChanged.
 */
class OCR_TaskFragment : OCR_BaseCameraFragment() {

    /**
     * Always holds one of the companion's STATE_ constants.
     */
    private var uiState = STATE_NONE
    private var taskId: String? = null
    /**
     * The picture being previewed. reset recycles it, so it must not be used after the page has
     * hidden.
     */
    private var previewBitmap: Bitmap? = null

    // The saved file and, once uploaded, its url: a failed submit is retried without a new upload.
    private val result = Result()
    private val submitCancel = HttpCancel()

    override fun getTitle() = TITLE_TASK

    override fun getContentViewLayoutId() = R.layout.ocr_fragment_task

    override fun supportReuseCamera() = true

    /** Same form as OcrTaskFragment's; only the id is submitted. */
    @Suppress("UNUSED_PARAMETER")
    fun onTaskChanged(taskName: String? = null, taskId: String? = null) {
        this.taskId = taskId
    }

    override fun onFirstShowedLazyLoadForViewPager() {
        ocr_task_root.adaptPxUI { false }
        ocr_task_commit.setOnClickListener2 { commit() }
        ocr_task_btn_retry.setOnClickListener { retryTakePicture(true) }
        // Treats the first showing like any later one, so the camera starts unless it is already
        // running.
        onVisibleChangedForViewPager(true)
    }

    override fun onVisibleChangedForViewPager(isVisible: Boolean) {
        if (!isVisible) {
            reset()
        } else if (!isCameraStarted()) {
            view?.visibility = View.VISIBLE
            changeState(STATE_CAMERA)
        }
    }

    override fun onReuseCameraWhenSwitchPager(cameraView: CameraView) {
        // The camera runs already: hide the preview, then take it over without starting it again.
        changeState(STATE_NONE)
        // Set directly rather than through changeState(STATE_CAMERA), which would start the camera
        // again.
        uiState = STATE_CAMERA
        view?.visibility = View.VISIBLE
        onCameraOpen(cameraView)
    }

    override fun onDestroyView() {
        // Clears the picture and cancels any submit before the views go away.
        reset()
        super.onDestroyView()
    }

    // Nothing of this page is laid over the camera view.
    override fun onCameraViewLayout(cameraView: CameraView) {}

    override fun onCameraOpen(cameraView: CameraView) {
        cameraBottomButtonsContainerVisibility(true)
        showLayers(tip = true, preview = false)
    }

    /**
     * Changes nothing on screen. Callers that need the layers hidden follow it with
     * changeState(STATE_NONE).
     */
    override fun reset() {
        uiState = STATE_NONE
        result.reset()
        submitCancel.cancel()
        ocr_task_preview_container?.removeAllViews()
        previewBitmap?.recycle()
        previewBitmap = null
    }

    private fun showLayers(tip: Boolean, preview: Boolean) {
        ocr_task_tv_tip.setVisibleOrGone(tip)
        ocr_task_preview_container.setVisibleOrGone(preview)
        ocr_task_rl_preview_bottom_buttons.setVisibleOrGone(preview)
    }

    private fun changeState(state: Int) {
        // Once the activity is detached, no state is stored or shown, so later calls are dropped.
        if (hasDetachedActivity) return
        uiState = state
        when (state) {
            STATE_NONE -> showLayers(tip = false, preview = false)
            STATE_CAMERA -> withCameraHost {
                // If the host says the camera can't open, the page falls back to STATE_NONE with
                // no layers shown.
                if (cameraCanOpen) this@OCR_TaskFragment.startCameraFullScreen() else changeState(STATE_NONE)
            }
            STATE_PREVIEW -> {
                cameraBottomButtonsContainerVisibility(false)
                // The camera stays stopped while a picture is previewed; retry opens it again.
                stopCamera()
                showLayers(tip = false, preview = true)
                // Index 0 puts the picture under anything else in the container. FIT_XY stretches
                // it to fill the container whatever its ratio.
                ocr_task_preview_container.addView(ImageView(context).apply {
                    scaleType = ImageView.ScaleType.FIT_XY
                    setImageBitmap(previewBitmap)
                }, 0)
            }
        }
    }

    /** @param ask whether the user confirms dropping the picture first */
    private fun retryTakePicture(ask: Boolean = false) {
        // Without asking, the picture is dropped and the camera restarted at once. STATE_NONE
        // first hides the preview layers, then STATE_CAMERA opens the camera.
        if (!ask) {
            reset()
            changeState(STATE_NONE)
            changeState(STATE_CAMERA)
            return
        }
        // The dialog can't be cancelled. Only the right button calls this again, this time without
        // asking.
        runOnUiThreadWithCameraHost {
            okayDialog.showContentDoubleButtonDialog(OkayDoubleButtonDialogInfo(this).apply {
                onLeftClick = { it.dismiss() }
                onRightClick = { retryTakePicture(); it.dismiss() }
                content = "你确定放弃并清空当前所有内容吗？"
                buttonTextLeft = "取消"
                buttonTextRight = "确定"
                cancelAble = false
            })
        }
    }

    override fun onAllowTakePicture(): Boolean {
        // Every request to take a picture is allowed. While in this state, back is passed on and
        // pause and recover are refused.
        changeState(STATE_TAKE_PICTURE)
        return true
    }

    override fun onTakePicture(image: CameraKitImage) {
        // The bitmap is made on the calling thread and then handed to the UI thread for preview.
        val bitmap = image.createBitmap()
        runOnUiThreadWithCameraHost {
            previewBitmap = bitmap
            changeState(STATE_PREVIEW)
        }
    }

    private fun commit() {
        val bitmap = previewBitmap
        // Commit works only on a previewed picture; a tap in any other state does nothing.
        if (uiState != STATE_PREVIEW || bitmap == null) return
        // Without a task there is nothing to submit to: back to the camera, as OcrTaskFragment does.
        val taskId = taskId ?: return retryTakePicture()
        showLoading()
        launchTask(object : Task() {
            // Runs on the Task's thread. Both submit callbacks hide the loading indicator.
            override fun run() = upload(bitmap) { url ->
                OcrSubmitModel.submitTask(url, taskId, submitCancel, {
                    dismissLoading()
                    toast(0, "发送成功，分析完成后可在魔镜查看")
                    retryTakePicture()
                }, { msg, code ->
                    dismissLoading()
                    // A failure without a code shows the upload-failed message with code -1; a
                    // failure with a code shows the server's message.
                    toast(code ?: -1, if (code != null) msg else Result.FAIL_UPLOAD_MSG)
                })
            }
        })
    }

    /** On the worker: saves the picture (at most 1920x2560) once, uploads it once, passes on its url. */
    private fun upload(bitmap: Bitmap, submit: (url: String) -> Unit) {
        // Reuses a url from an earlier upload of this picture, so a retry after a failed submit
        // only submits again.
        result.picUrl?.let { return submit(it) }
        // Reuses a file saved by an earlier try. Otherwise, any exception while creating, scaling
        // or saving gives null, which leads to uploadFailed.
        val file = result.picFile ?: runCatching {
            getCacheFile("temp_${System.currentTimeMillis()}.jpg")!!.also {
                val scaled = BitmapUtils.decodeSampledBitmap(bitmap, 1920, 2560)
                BitmapUtils.saveBitmapAtPath(context, scaled, it.absolutePath)
                // Recycles only a scaled copy; the preview bitmap itself stays on screen.
                if (scaled !== bitmap) scaled.recycle()
            }
        }.getOrNull().also { result.picFile = it }
        if (file == null) return uploadFailed()
        newUploader().uploadFile(file.absolutePath, object : IUploadListener {
            override fun onStart() {}
            override fun onProgress(progress: Double) {}
            override fun onSuccess(url: String) {
                // The temp file is deleted once the upload returns a url.
                file.delete()
                // Keeps the url only if the result still holds this file. After a reset in
                // between, the url is not stored, but submit still runs.
                if (result.picFile === file) result.picUrl = url
                submit(url)
            }
            // Reports the failure and returns false.
            override fun onError(code: Int, msg: String?) = false.also { uploadFailed() }
            override fun onCancel() = uploadFailed()
        })
    }

    private fun uploadFailed() = runOnUiThreadWithCameraHost {
        dismissLoading()
        toast(Result.FAIL_UPLOAD_CODE, Result.FAIL_UPLOAD_MSG)
    }

    override fun onBackPressed(): Boolean {
        // Back on a picture asks before dropping it; back on the camera closes it.
        when (uiState) {
            STATE_PREVIEW -> retryTakePicture(true)
            STATE_CAMERA -> activity?.finish()
            else -> return false
        }
        return true
    }

    // Only the running camera is paused; a picture on preview is kept.
    override fun onAllowPauseCamera() = uiState == STATE_CAMERA

    /**
     * Drops the picture state and hides the layers. This leaves STATE_NONE, so
     * onAllowRecoverCamera later lets the camera come back.
     */
    override fun onPauseCamera() {
        reset()
        changeState(STATE_NONE)
    }

    /**
     * Allows recovery only from STATE_NONE, so the camera is never restarted under a previewed
     * picture.
     */
    override fun onAllowRecoverCamera() = uiState == STATE_NONE

    override fun onRecoverCamera() = changeState(STATE_CAMERA)

    companion object {
        private const val STATE_NONE = 0
        private const val STATE_CAMERA = 1
        // No branch of changeState handles this value, so setting it changes nothing on screen.
        private const val STATE_TAKE_PICTURE = 2
        private const val STATE_PREVIEW = 3
    }
}
