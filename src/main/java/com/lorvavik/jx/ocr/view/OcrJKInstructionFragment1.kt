/*
 * Captures a photo of a page, runs border-detection pre-processing on it, lets the user mark
 * points on the result, then uploads the saved JPEG and submits its URL with the marked points and
 * the selected instruction id. While the camera is live, each preview frame goes to a
 * FrameImageRecognizer, whose corner points feed multiBoxTracker and are drawn on the tracking
 * overlay only in state 1. mCurrentState is the shared switch that gates commit, close handling
 * and camera pause or recover. reset is the common cleanup that clears the temp file, the cached
 * upload URL, the pre-processing result and the preview, and cancels any pending submit.
 */
package com.lorvavik.jx.ocr.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.hardware.Camera
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvavik.borderdetection.BitmapDetector
import com.lorvavik.borderdetection.FrameImageRecognizer
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.util.Guide
import com.lorvavik.jx.ocr.internal.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.ocr.internal.RemindDialog
import com.lorvavik.jx.ocr.internal.screen.adaptPxUI
import com.lorvavik.jx.ocr.model.OcrSubmitModel
import com.lorvavik.jx.ocr.widget.OcrJkInstructionMarkImageView
import com.lorvavik.jx.ocr.widget.OcrMultiBoxTracker
import com.lorvavik.jx.ocr.widget.OcrOverlayView
import com.lorvavik.jx.ocr.work.OcrTask
import com.lorvavik.phone.bridge.IUploadListener
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.isNetworkAvailable
import com.lorvavik.phone.bridge.internal.newUploader
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraView
import java.io.File
import org.opencv.utils.BitmapUtils

class OcrJKInstructionFragment1 : OcrBaseCameraFragment() {
    /**
     * Passed to every submit request, so reset can cancel a submit that is still pending when the
     * page is left.
     */
    private val submitHttpCancel = HttpCancel()

    /**
     * Set only through onJKInstructionChanged; sent with the submit, and while it is null
     * onInterceptHideEntryAction returns true.
     */
    private var jkInstructId: Long? = null
    private var jkInstructName: String? = null

    // 0: idle, 1: camera running, 2: taking picture, 3: picture preview, 4: submitted
    private var mCurrentState = 0

    override fun getContentViewLayoutId(): Int = R.layout.ocr_fragment_jk_instruction1

    override fun getTitle(): String = "教空指令"

    /**
     * mPreviewBitmap is the bitmap currently shown and is recycled by recyclePreview;
     * mTakePictureBitmap only holds the raw capture until showPreview takes it.
     */
    private var mPreviewBitmap: Bitmap? = null
    private var mTakePictureBitmap: Bitmap? = null
    private var cameraView: CameraView? = null

    /**
     * Views and listeners are wired once here; if the reusable camera is already running, the
     * camera is not restarted.
     */
    override fun onFirstShowedLazyLoadForViewPager() {
        initView()
        initListener()
        if (supportReuseCamera() && isCameraStarted()) {
            return
        }
        view?.visibility = View.VISIBLE
        changeState(1)
    }

    /**
     * Hiding the page calls reset, which drops the preview, the temp file and the cached upload
     * state.
     */
    override fun onVisibleChangedForViewPager(isVisible: Boolean) {
        if (isVisible) {
            if (supportReuseCamera() && isCameraStarted()) {
                return
            }
            view?.visibility = View.VISIBLE
            changeState(1)
        } else {
            reset()
        }
    }

    override fun supportReuseCamera(): Boolean = true

    /**
     * changeState(0) hides the overlay UI, then the state is set to 1 directly so startCamera is
     * not called on a camera that is already open; clearing firstCameraPreviewFrameShowed makes
     * the next frame rebuild the recognizer for this page.
     */
    override fun onReuseCameraWhenSwitchPager(cameraView: CameraView) {
        changeState(0)
        mCurrentState = 1
        view?.visibility = View.VISIBLE
        firstCameraPreviewFrameShowed = false
        onCameraViewLayoutChanged(cameraView)
        onCameraOpen(cameraView)
    }

    /**
     * reset runs before super.onDestroyView because it looks up views through requireView.
     */
    override fun onDestroyView() {
        reset()
        super.onDestroyView()
    }

    /**
     * The overlay copies the camera view's size and top-left position so the tracker's
     * quadrilateral lines up with the preview.
     */
    override fun onCameraViewLayoutChanged(cameraView: CameraView) {
        val desiredX = cameraView.x
        val desiredY = cameraView.y
        // Keep the tracking overlay aligned with the camera view
        var layoutParams = FrameLayout.LayoutParams(cameraView.layoutParams)
        layoutParams.gravity = Gravity.START or Gravity.TOP
        requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).layoutParams = layoutParams
        requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).x = desiredX
        requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).y = desiredY
    }

    /**
     * Entering live capture hides the preview-only buttons and container and shows the tip text.
     */
    override fun onCameraOpen(cameraView: CameraView) {
        this.cameraView = cameraView
        cameraBottomButtonsContainerVisibility(true)
        requireView().findViewById<ConstraintLayout>(R.id.ocr_jk_instruction_rl_preview_bottom_buttons).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.ocr_mix_tv_tip).visibility = View.VISIBLE
    }

    private fun initView() {
        val layout = requireView().findViewById<ConstraintLayout>(R.id.ocr_mix_root)
        layout.adaptPxUI { false }
        // Created before any preview frame arrives, so onCameraFirstPreviewFrame can configure it.
        multiBoxTracker = OcrMultiBoxTracker(context)
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.ocr_jk_instruction_commit).setOnClickListener { v -> commit() }
        requireView().findViewById<TextView>(R.id.ocr_jk_instruction_btn_retry).setOnClickListener { v -> retryTakePicture(true) }
    }

    /**
     * Used from state 3 in onClosePressed; only the right button finishes the host activity, and
     * the dialog cannot be cancelled.
     */
    private fun showCloseDialog() {
        runOnUiThreadWithCameraHost {
            val dialogInfo = OkayDoubleButtonDialogInfo(it)
            dialogInfo.onLeftClick = { dialog -> dialog.dismiss() }
            dialogInfo.onRightClick = { dialog ->
                it.finish()
                dialog.dismiss()
            }
            dialogInfo.content = "确定退出并清空所有内容吗？"
            dialogInfo.buttonTextLeft = "取消"
            dialogInfo.buttonTextRight = "确定"
            dialogInfo.cancelAble = false
            val dialog = RemindDialog.ContentTwnBtnDialog(dialogInfo)
            dialog.show()
        }

    }

    /**
     * With showDialog true this only asks for confirmation, and confirming calls back in with the
     * default false; without the dialog it clears all data, hides the UI, then restarts the
     * camera.
     */
    private fun retryTakePicture(showDialog: Boolean = false) {
        if (showDialog) {
            runOnUiThreadWithCameraHost {
                val dialogInfo = OkayDoubleButtonDialogInfo(it)
                dialogInfo.onLeftClick = { dialog -> dialog.dismiss() }
                dialogInfo.onRightClick = { dialog ->
                    retryTakePicture()
                    dialog.dismiss()
                }
                dialogInfo.content = "确定放弃并清空所有内容吗？"
                dialogInfo.buttonTextLeft = "取消"
                dialogInfo.buttonTextRight = "确定"
                dialogInfo.cancelAble = false
                val dialog = RemindDialog.ContentTwnBtnDialog(dialogInfo)
                dialog.show()
            }
            return
        }

        reset()
        changeState(0)
        changeState(1)
    }

    /**
     * Only state 3 can submit. If an earlier upload succeeded, its currentImageUrl is reused so
     * retrying a failed submit does not upload again; otherwise the file is uploaded first.
     * Success on either path moves to state 4, and failure stays in state 3 with a toast.
     */
    private fun commit() {
        if (mCurrentState != 3) {
            return
        }

        val preProcessResult = preProcessResult ?: run {
            retryTakePicture()
            return
        }

        if (!isNetworkAvailable()) {
            toast(-1, "网络不给力，请重试")
            return
        }

        // Blocks a second submit while the loading indicator from the first is showing.
        if (isLoading()) {
            return
        }

        showLoading()
        if (currentImageUrl != null) {
            val imageUrl = currentImageUrl!!
            currentImageUrl = imageUrl
            commitReal(imageUrl, {
                dismissLoading()
                changeState(4)
            }, { s, code ->
                dismissLoading()
                if (code != null && s != null) {
                    toast(code, s)
                } else {
                    toast(-1, "网络不给力，请重试")
                }
            })
        } else {
            uploadBitmap(preProcessResult, { imageUrl ->
                currentImageUrl = imageUrl
                commitReal(imageUrl, {
                    dismissLoading()
                    changeState(4)
                }, { s, code ->
                    dismissLoading()
                    if (code == null || s == null) {
                        toast(-1, "网络不给力，请重试")
                    } else {
                        toast(code, s)
                    }
                })
            }) { code, msg ->
                dismissLoading()
                toast(code, msg ?: "网络不给力，请重试")
                return@uploadBitmap false
            }
        }
    }

    /**
     * State 2 has no branch in changeState, so this only records the state before the picture is
     * taken.
     */
    override fun onAllowTakePicture(): Boolean {
        changeState(2)
        return true
    }

    /**
     * The crop keeps the top rows so the picture matches the view's aspect ratio. For example, a
     * 1080x1920 picture in a 1080x1600 view gives 1080/1080*1600+0.5 = 1600, so the top 1600 rows
     * are kept. With a 1080x2400 view the result of 2400 is not less than 1920, so the picture is
     * not cropped.
     */
    override fun onTakePicture(image: CameraKitImage) {
        val surfaceHeight = getCameraViewHeight()
        val surfaceWidth = getCameraViewWidth()
        Log.e(OcrBaseCameraFragment.TAG, "preview-> width:$surfaceWidth, height:$surfaceHeight")
        var bitmap = image.createBitmap()
        // Crop the picture to the aspect ratio of the camera view
        var cropHeightTemp = (bitmap.width.toFloat() / surfaceWidth.toFloat() * surfaceHeight.toFloat() + 0.5f).toInt()
        val cropHeight = if (cropHeightTemp < bitmap.height) cropHeightTemp else null
        if (cropHeight != null) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, cropHeight)
        }
        Log.e(OcrBaseCameraFragment.TAG, "bitmap-> width:${bitmap.width} height:${bitmap.height} size:${1.0f * bitmap.byteCount / 1024 / 1024}M" )
        mTakePictureBitmap = bitmap
        // State 3 is entered before the scan ends: previewUI stops the camera and shows the raw
        // capture, which the processed bitmap later replaces.
        runOnUiThreadWithCameraHost {
            showLoading()
            changeState(3)
        }
        // The scan runs as a background task, and its callback is moved back to the UI thread
        // before touching views.
        startScan(bitmap) { result ->
            runOnUiThreadWithCameraHost {
                onScanResult(result)
                dismissLoading()
            }
        }
    }

    /**
     * Does nothing once the activity is detached. State 1 falls back to state 0 when the camera
     * may not be opened, and state 2 only changes the field.
     */
    internal fun changeState(state: Int) {
        if (hasDetachedActivity) {
            return
        }

        mCurrentState = state

        when (state) {
            0 -> noneUI()
            1 -> if (allowOpenCamera()) {
                startCamera()
            } else {
                changeState(0)
            }
            3 -> previewUI()
            4 -> submitSuccessUI()
        }
    }

    private fun noneUI() {
        requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.ocr_jk_instruction_rl_preview_bottom_buttons).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.ocr_mix_tv_tip).visibility = View.GONE
        requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).visibility = View.GONE
    }

    /**
     * Detection is cancelled and its listener removed before the camera stops, so no further
     * corner updates reach the tracker.
     */
    private fun previewUI() {
        frameImageRecognizer?.let {
            it.cancelDetection()
            it.setFrameDetectionListener(null)
        }
        cameraBottomButtonsContainerVisibility(false)
        stopCamera()
        requireView().findViewById<TextView>(R.id.ocr_mix_tv_tip).visibility = View.GONE
        requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).visibility = View.VISIBLE
        showPreview(mTakePictureBitmap)
    }

    /**
     * Passes false to openMark on the mark view, then slides the result panel up to translationY 0
     * over 200 ms. The OK button removes its own listener so it acts once, slides the panel down
     * by its height, and restarts capture.
     */
    private fun submitSuccessUI() {
        if (requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).childCount > 0) {
            val imageView = requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).getChildAt(0)
            if (imageView is OcrJkInstructionMarkImageView) {
                imageView.openMark(false)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ocr_jk_instruction_commit_result).animate().translationY(0f).setInterpolator(DecelerateInterpolator()).setDuration(200).start()

        requireView().findViewById<TextView>(R.id.ocr_jk_instruction_result_ok).setOnClickListener2 { v ->
            requireView().findViewById<TextView>(R.id.ocr_jk_instruction_result_ok).setOnClickListener(null)
            requireView().findViewById<LinearLayout>(R.id.ocr_jk_instruction_commit_result).animate()
                    .translationY(requireView().findViewById<LinearLayout>(R.id.ocr_jk_instruction_commit_result).height.toFloat())
                    .setInterpolator(AccelerateInterpolator()).setDuration(100).start()
            retryTakePicture()
        }
    }

    /**
     * On success the processed bitmap replaces the raw capture and the Mark guide is shown; on
     * failure capture restarts and the result's code and message are toasted.
     */
    internal fun onScanResult(result: Result) {
        if (result.isSuccess) {
            requireView().findViewById<ConstraintLayout>(R.id.ocr_jk_instruction_rl_preview_bottom_buttons).visibility = View.VISIBLE
            showPreview(result.bitmap)
            showGuide(Guide.Mark)
        } else {
            retryTakePicture()
            toast(result.code, result.errMsg ?: "")
        }
    }

    /**
     * Showing the processed bitmap after the raw capture recycles the raw capture through
     * recyclePreview. The new view is inserted at index 0 because getPoints, removePreviewImage
     * and submitSuccessUI read only child 0. Commit and the tip stay disabled while the point
     * count is zero.
     */
    private fun showPreview(bitmap: Bitmap?) {
        mTakePictureBitmap = null
        if (mPreviewBitmap == bitmap) {
            return
        }

        recyclePreview()
        mPreviewBitmap = bitmap
        context?.let {
            val imageView = OcrJkInstructionMarkImageView(it)
            // Passes 20 and the first element of the resource provider's mark pair, or null when
            // either is missing.
            imageView.prepare(20, getResourceProvider()?.getMark()?.first)
            imageView.onPointCountChanged { count ->
                val enabled = count != 0
                requireView().findViewById<TextView>(R.id.ocr_jk_instruction_commit).isEnabled = enabled
                requireView().findViewById<TextView>(R.id.ocr_jk_instruction_mark_tip).isEnabled = enabled
            }
            imageView.onThanMaxMarkCount { markCount ->
                toast(-1, "最多只能标记" + markCount + "个")
            }
            imageView.setImageBitmap(mPreviewBitmap)
            FrameLayout.LayoutParams(-1, -1, Gravity.CENTER)
            requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).addView(imageView, 0)
        }
    }

    /**
     * Only child 0 is examined; its marks are cleared before the bitmap is detached and the view
     * removed.
     */
    private fun removePreviewImage() {
        if (requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).childCount > 0) {
            val imageView = requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).getChildAt(0)
            if (imageView is OcrJkInstructionMarkImageView) {
                imageView.clear()
            }
            if (imageView is ImageView) {
                imageView.setImageBitmap(null)
                requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).removeView(imageView)
            }
        }
    }

    private fun recyclePreview() {
        removePreviewImage()
        if (mPreviewBitmap != null) {
            mPreviewBitmap!!.recycle()
            mPreviewBitmap = null
        }
    }

    /**
     * States 1 and 4 finish the activity, and state 3 asks first; states 0 and 2 return false.
     */
    override fun onClosePressed(): Boolean {
        return when (mCurrentState) {
            1 -> {
                activity?.finish()
                true
            }
            3 -> {
                showCloseDialog()
                true
            }
            4 -> {
                activity?.finish()
                true
            }
            else -> false
        }
    }

    /**
     * Forgetting currentImageUrl and preProcessResult forces the next commit to upload again. The
     * result panel is parked below by its own height, and commit stays disabled until a point is
     * marked.
     */
    override fun reset() {
        mCurrentState = 0
        saveBitmapFile?.delete()
        saveBitmapFile = null
        currentImageUrl = null
        preProcessResult = null
        submitHttpCancel.cancel()
        requireView().findViewById<LinearLayout>(R.id.ocr_jk_instruction_commit_result).translationY = requireView().findViewById<LinearLayout>(R.id.ocr_jk_instruction_commit_result).height.toFloat()
        requireView().findViewById<TextView>(R.id.ocr_jk_instruction_commit).isEnabled = false
        requireView().findViewById<TextView>(R.id.ocr_jk_instruction_mark_tip).isEnabled = false
        recyclePreview()
        frameImageRecognizer?.cancelDetection()
        frameImageRecognizer?.setFrameDetectionListener(null)
        System.gc()
        System.runFinalization()
    }

    /**
     * Lets the recognizer setup run once, on the first preview frame after each camera start.
     */
    private var firstCameraPreviewFrameShowed = false
    private var frameImageRecognizer: FrameImageRecognizer? = null
    private var multiBoxTracker: OcrMultiBoxTracker? = null

    private fun startCamera() {
        firstCameraPreviewFrameShowed = false
        startCameraFullScreen()
    }

    /**
     * Returns true in every case. On the first frame the recognizer is built, and each frame then
     * goes to detection; exceptions are only printed so later frames still arrive.
     */
    override fun onUpdateCameraPreviewFrameDataAfterOpened(data: ByteArray, camera: Camera): Boolean {
        super.onUpdateCameraPreviewFrameDataAfterOpened(data, camera)

        if (isDetached) {
            return true
        }

        if (!firstCameraPreviewFrameShowed) {
            onCameraFirstPreviewFrame()
        }

        firstCameraPreviewFrameShowed = true
        try {
            frameImageRecognizer?.startDetection(data, camera)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * The recognizer and the tracker get the same preview size and orientation so detected points
     * map onto the overlay. The detection listener uses postInvalidate, which works from any
     * thread. The draw callback draws only in state 1, so the overlay is blank in preview and
     * result states.
     */
    private fun onCameraFirstPreviewFrame() {
        cameraView?.cameraProperties?.let {
            val previewSize = it.previewSize
            val cameraOrientation = it.orientation
            val size = previewSize
            frameImageRecognizer = FrameImageRecognizer(context)
            frameImageRecognizer!!.initDetector(size.width, size.height, cameraOrientation)
            multiBoxTracker?.setFrameConfiguration(previewSize.width, previewSize.height, cameraOrientation)

            frameImageRecognizer!!.setFrameDetectionListener(object : FrameImageRecognizer.FrameDetectionListener {
                override fun detectionCoordinates(objects: Array<Point>) {
                    multiBoxTracker?.updatePoint(objects)
                    requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay)?.postInvalidate()
                }
            })

            requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).addCallback(object : OcrOverlayView.DrawCallback {
                override fun drawCallback(canvas: Canvas) {
                    if (mCurrentState == 1) {
                        multiBoxTracker?.drawQuadrilateral(canvas)
                    }
                }
            })
            runOnUiThreadWithCameraHost {
                multiBoxTracker?.clear()
                it.findViewById<OcrOverlayView>(R.id.tracking_overlay).visibility = View.VISIBLE
                it.findViewById<OcrOverlayView>(R.id.tracking_overlay).invalidate()
            }

        }

    }

    /**
     * Pausing is allowed only while live, and it resets to state 0; recovering is allowed only
     * from state 0 and restarts the camera.
     */
    override fun onAllowPauseCamera(): Boolean {
        return mCurrentState == 1
    }

    override fun onPauseCamera() {
        reset()
        changeState(0)
    }

    override fun onAllowRecoverCamera(): Boolean {
        return mCurrentState == 0
    }

    override fun onRecoverCamera() {
        changeState(1)
    }

    /**
     * isSuccess needs code 0 plus both a bitmap and a saved file path, so success() alone is not
     * enough.
     */
    data class Result(var code: Int = 0, var errMsg: String? = null) {
        var bitmapFileAbsolutePath: String? = null
        var bitmap: Bitmap? = null

        companion object {
            const val FAIL_SCAN_CODE = 100001
            const val FAIL_SCAN_MSG = "未识别到题目，请重新拍摄"
        }

        val isSuccess: Boolean
            get() = code == 0 && bitmap != null && bitmapFileAbsolutePath != null

        fun success(): Result {
            code = 0
            return this
        }

        fun preProcessingFail(): Result {
            code = FAIL_SCAN_CODE
            errMsg = FAIL_SCAN_MSG
            return this
        }
    }

    /**
     * Set when pre-processing succeeds; deleted after a successful upload or in reset.
     */
    private var saveBitmapFile: File? = null

    private var currentImageUrl: String? = null
    private var preProcessResult: Result? = null

    /**
     * Only a successful result is stored in preProcessResult, which commit requires; a failed
     * result is passed to the callback only.
     */
    private fun startScan(bitmap: Bitmap?, onResult: (Result) -> Unit) {
        launchTask(object : OcrTask() {
            override fun run() {
                val result = Result()
                preProcessing(bitmap, result)
                if (!result.isSuccess) {
                    onResult(result)
                    return
                }
                preProcessResult = result

                onResult(result)
            }
        })
    }

    /**
     * Both the path and saveBitmapFile must be non-null, and the !! throws otherwise; they are set
     * together in preProcessing. The file captured here is deleted on success even if the field
     * has changed since.
     */
    private fun uploadBitmap(result: Result, onSuccess: (String) -> Unit,
                             onFail: (code: Int, msg: String?) -> Boolean) {
        val saveBitmapFileAbsolutePath = result.bitmapFileAbsolutePath!!
        val saveBitmapFile = saveBitmapFile!!
        newUploader().uploadFile(saveBitmapFileAbsolutePath, object : IUploadListener {
            override fun onProgress(progress: Double) {}

            override fun onStart() {}

            override fun onCancel() {}

            override fun onSuccess(url: String) {
                saveBitmapFile.delete()
                onSuccess(url)
            }

            override fun onError(code: Int, msg: String?): Boolean {
                return onFail(code, msg)
            }
        })
    }

    /**
     * Both parameters default to null, so a call with no arguments clears the selection.
     */
    fun onJKInstructionChanged(jkInstructName: String? = null, jkInstructId: Long? = null) {
        this.jkInstructName = jkInstructName
        this.jkInstructId = jkInstructId
    }

    override fun onInterceptHideEntryAction(): Boolean {
        return jkInstructId == null
    }

    /**
     * Sends the URL, the instruction id, which may be null, and the points currently marked on the
     * preview.
     */
    internal fun commitReal(imageUrl: String, onSuccess: () -> Unit, onFail: (msg: String?, code: Int?) -> Unit) {
        OcrSubmitModel.submitJKInstruction(imageUrl, jkInstructId, getPoints(), submitHttpCancel,
                { onSuccess() },
                { msg, code -> onFail(msg, code) }
        )
    }

    /**
     * Any code other than 17 from bitmapPretreatment counts as failure, and its errMsg overwrites
     * the default message. On success the processed bitmap is saved under a timestamped cache
     * name, and result.bitmap is the processed bitmap, not the input.
     */
    private fun preProcessing(bitmap: Bitmap?, result: Result) {
        if (bitmap == null) {
            result.preProcessingFail()
            return
        }
        try {
            val bitmapPretreatmentResult = BitmapDetector.getInstance().bitmapPretreatment("ALBUM", bitmap, false)
            if (bitmapPretreatmentResult.code != 17) {
                result.preProcessingFail()
                result.errMsg = bitmapPretreatmentResult.errMsg
            } else {
                val resultBitmap = bitmapPretreatmentResult.bitmap
                val saveBitmapFile = getCacheFile("temp_" + System.currentTimeMillis() + ".jpg")
                if (saveBitmapFile == null) {
                    result.preProcessingFail()
                    return
                }
                val saveBitmapFileAbsolutePath = saveBitmapFile.absolutePath
                BitmapUtils.saveBitmapAtPath(context, bitmapPretreatmentResult.bitmap, saveBitmapFileAbsolutePath)
                result.success()
                result.bitmap = resultBitmap
                result.bitmapFileAbsolutePath = saveBitmapFileAbsolutePath
                this.saveBitmapFile = File(saveBitmapFileAbsolutePath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result.preProcessingFail()
        }

    }

    /**
     * Returns the mark view's points, or an empty list when child 0 is missing or is not a mark
     * view.
     */
    private fun getPoints(): List<Point> {
        if (requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).childCount > 0) {
            val imageView =
                    requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).getChildAt(0)
            if (imageView is OcrJkInstructionMarkImageView) {
                return imageView.getPoints()
            }
        }
        return listOf()
    }
}
