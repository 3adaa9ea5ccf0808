/*
 * Drives a camera page that takes or picks a photo, finds the document border in it, uploads it
 * and asks a server for rectangles the user can mark, submits the marks, then shows a result that
 * arrives later as an app-wide event. mCurrentState (0 to 5) is moved by changeState, which
 * toggles views and starts or stops the camera, while reset cancels requests, deletes the temp
 * file, recycles bitmaps, clears marks and returns to 0. Live preview frames feed a border
 * recognizer whose points are drawn on an overlay only in state 1. preProcessing, uploadBitmap and
 * scanFromNet are the steps of the launched scan task; the last two block that thread on lock
 * until a callback notifies, reset bumps resets, or a timeout passes, and onScanResult then shows
 * the processed image with its rectangles.
 */
package com.lorvavik.jx.ocr.view

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.hardware.Camera
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.forEach
import androidx.lifecycle.Observer

import com.lorvavik.borderdetection.BitmapDetector
import com.lorvavik.borderdetection.FrameImageRecognizer
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.util.setEnable
import com.lorvavik.jx.ocr.util.setOpenEditMode
import com.lorvavik.jx.ocr.adapter.OcrClapKFlowAdapter
import com.lorvavik.jx.ocr.internal.screen.adaptPxUI
import com.lorvavik.jx.ocr.model.bean.OcrClapScanInfo
import com.lorvavik.jx.ocr.model.bean.OcrClapSubmitInfo
import com.lorvavik.jx.ocr.model.http.OcrClapHttp
import com.lorvavik.jx.ocr.model.http.OcrScanHttp
import com.lorvavik.jx.ocr.model.http.OcrSubmitHttp
import com.lorvavik.jx.ocr.util.Guide
import com.lorvavik.jx.ocr.util.OcrClapResultCollapseViewHelper
import com.lorvavik.jx.ocr.util.OcrRectMarker
import com.lorvavik.jx.ocr.widget.OcrClapResultCollapseView
import com.lorvavik.jx.ocr.widget.OcrMultiBoxTracker
import com.lorvavik.jx.ocr.widget.OcrOverlayView
import com.lorvavik.jx.ocr.widget.OcrPreviewImageView
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.isNetworkAvailable
import com.lorvavik.phone.bridge.internal.newUploader
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.ocr.api.OCRApi
import com.lorvavik.phone.ocr.api.internal.event.Event
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraView

import java.io.File

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.ocr_dialog_close_ask.view.*
import kotlinx.android.synthetic.main.ocr_fragment_clap.*

import org.opencv.utils.BitmapUtils

class OcrClapFragment : OcrBaseCameraFragment() {

    /**
     * Set in onCameraOpen; onCameraFirstPreviewFrame returns early while it is null.
     */
    private var cameraView: CameraView? = null
    /**
     * Separate cancel handles let reset stop the submit and scan requests while the KList request
     * runs on; only onDestroyView cancels that one.
     */
    private val submitHttpCancel = HttpCancel()
    private val scanHttpCancel = HttpCancel()
    private val kListHttpCancel = HttpCancel()
    /**
     * The processed JPEG in the cache, written by preProcessing and handed to the upload listener;
     * reset deletes it.
     */
    private var saveBitmapFile: File? = null

    /**
     * Holds the rectangles on the preview image; showPreview routes the image's touches to its
     * gesture detector and draws it over the image, and its mark count enables commit.
     */
    internal val rectMarker = OcrRectMarker()

    /**
     * Monitor shared by startScan, reset, scanFromNet and uploadBitmap; the scan steps wait on it
     * and reset notifies all waiters.
     */
    internal val lock = Object()

    /** Counted up by reset(), so a scan step waiting on the bridge stops waiting (awaitWhile). */
    private var resets = 0

    /**
     * Set only when onScanResult gets a successful result; commit reads it and goes back to the
     * camera when it is null.
     */
    private var preProcessResult: Result? = null

    /**
     * Sequence from launchTask for the current scan task, written under lock in startScan.
     */
    internal var scanSeq: Int? = -1

    /**
     * The last submit answer; its photoId is matched against CLAP_RESULT events and dialog pids.
     */
    internal var commitData: OcrClapSubmitInfo.Data? = null

    /**
     * Built on the first preview frame after each camera start; reset and previewUI cancel
     * detection and detach its listener.
     */
    private var frameImageRecognizer: FrameImageRecognizer? = null
    private var multiBoxTracker: OcrMultiBoxTracker? = null
    /**
     * Cleared by startCamera and onReuseCameraWhenSwitchPager so the next frame rebuilds the
     * recognizer for the current preview size.
     */
    private var firstCameraPreviewFrameShowed: Boolean = false

    // 0：无，1：相机预览，2：拍摄中，3：图片预览，4：已提交，5：结果
    internal var mCurrentState: Int = 0

    /**
     * 拍摄或选择的原图
     */
    private var mTakePictureBitmap: Bitmap? = null

    /**
     * 预览中显示的图
     */
    private var mPreviewBitmap: Bitmap? = null

    /**
     * The photoId captured when a dialog opens; createCancelListener moves to the result only
     * while the dialog's pid still equals it.
     */
    private var waitShowResultJkInstructPid: Long? = null


    /**
     * Built on first use, from resultUI, updateResultState or a reset that leaves state 5.
     */
    private val resultCollapseViewHelper: OcrClapResultCollapseViewHelper by lazy {
        OcrClapResultCollapseHelperLambda(this).invoke()
    }
    internal var mDialog: Dialog? = null

    /**
     * WAIT until a result event arrives while a dialog covers state 4, then UPDATE so that closing
     * the dialog also refreshes the data; submitSuccessUI sets it back to WAIT.
     */
    private var resultState = ResultState.WAIT
    /**
     * Registered forever in initListener and removed in onDestroyView; only events whose result id
     * equals the current commitData photoId are handled.
     */
    private val commonEventObserver: Observer<Event> = Observer {
        if (it.type == Event.Type.CLAP_RESULT) {
            val pid = it.getClapResult()
            val data = commitData
            if (data?.photoId == pid) {
                // In state 4 with no dialog up the page goes straight to the result; in state 5
                // the data is refreshed; every other state drops the event.
                when (mCurrentState) {
                    4 -> {
                        val dialog = mDialog
                        // 对话框还在：更新结果
                        if (dialog != null && dialog.isShowing) {
                            resultState = ResultState.UPDATE
                        } else {
                            changeState(5)
                            updateResultState()
                        }
                    }
                    5 -> {
                        updateResultState()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * The scanner layout is shown by previewUI and hidden by onScanResult, so its visibility marks
     * a scan in progress.
     */
    private fun isErrorPointScanning(): Boolean {
        return ocr_clap_scanner_layout.visibility == View.VISIBLE
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.ocr_fragment_clap
    }

    /**
     * Runs once on first show; the camera is started here only when the shared camera is not
     * already running, otherwise it is left as it is.
     */
    override fun onFirstShowedLazyLoadForViewPager() {
        initView()
        initListener()
        initData()
        initMarker()

        if (!supportReuseCamera() || !isCameraStarted()) {
            view?.visibility = View.VISIBLE
            changeState(1)
        }
    }

    private fun initMarker() {
        // The callback invalidates the preview image (child 0 of the container) so the rectangle
        // drawing refreshes; it does nothing once the activity is detached.
        rectMarker.init(ocr_clap_preview_container.context, getResourceProvider()) {
            if (hasDetachedActivity) {
                return@init
            }
            if (ocr_clap_preview_container != null) {
                val count = ocr_clap_preview_container.childCount
                if (count != 0) {
                    val childAt = ocr_clap_preview_container.getChildAt(0)
                    if (childAt is ImageView) {
                        childAt.invalidate()
                    }
                }
            }
        }
        rectMarker.listener = object : OcrRectMarker.Listener {
            override fun onRectCountChanged(rectCount: Int) {

            }

            override fun onThanMaxRectCount(maxRectCount: Int) {
            }

            // Called when the user tries to mark more than maxMarkRectCount, which is 20 below.
            override fun onThanMaxMarkRectCount(maxMarkRectCount: Int) {
                toast(-1, "最多只能标记${maxMarkRectCount}个")
            }

            // Commit stays enabled only while at least one rectangle is marked; reset disables it
            // again.
            override fun onMarkCountChanged(markCount: Int) {
                ocr_clap_commit.isEnabled = markCount > 0
            }
        }
        // Marking stays off until showMarkLayout enables it for a successful scan.
        rectMarker.gestureDetector.setEnable(false)
        rectMarker.setOpenEditMode(false)

        rectMarker.maxMarkRectCount = 20
    }

    private fun initData() {
        loadKList()
    }

    /**
     * An empty list shows nothing; otherwise the list fills a new flow adapter and every child of
     * ocr_clap_k is made visible. OcrClapLoadKListLambda is the failure callback.
     */
    private fun loadKList() {
        OcrClapHttp.fetchKList(kListHttpCancel, {
            if (hasDetachedActivity) {
                return@fetchKList
            }
            val data = it
            if (data.isEmpty()) {
                return@fetchKList
            }
            val adapter = OcrClapKFlowAdapter()
            ocr_clap_flow_view.adapter = adapter
            adapter.setData(data)

            ocr_clap_k.forEach { v ->
                v.visibility = View.VISIBLE
            }
        }, OcrClapLoadKListLambda)
    }

    /**
     * Hiding the page resets all scan state; showing it restarts the camera unless the shared
     * camera is already running.
     */
    override fun onVisibleChangedForViewPager(isVisible: Boolean) {
        if (isVisible) {
            if (!supportReuseCamera() || !isCameraStarted()) {
                view?.visibility = View.VISIBLE
                changeState(1)
            }
        } else {
            reset()
        }
    }

    /**
     * changeState(0) clears the UI first, then the state is set to 1 directly, so startCamera is
     * not called for a camera that is already open; the overlay position and first-frame setup are
     * then redone.
     */
    override fun onReuseCameraWhenSwitchPager(cameraView: CameraView) {
        changeState(0)
        mCurrentState = 1
        view?.visibility = View.VISIBLE

        firstCameraPreviewFrameShowed = false
        onCameraViewLayoutChanged(cameraView)
        onCameraOpen(cameraView)
    }

    override fun onDestroyView() {
        reset()

        kListHttpCancel.cancel()

        OCRApi.commonEventHelper.removeObserve(commonEventObserver)
        super.onDestroyView()
    }

    /**
     * Gives the overlay the camera view's size and position so the drawn quadrilateral lines up
     * with the preview.
     */
    override fun onCameraViewLayoutChanged(cameraView: CameraView) {
        val x = cameraView.x
        val y = cameraView.y
        val params = FrameLayout.LayoutParams(cameraView.layoutParams)
        params.gravity = Gravity.START or Gravity.TOP
        tracking_overlay.layoutParams = params
        tracking_overlay.x = x
        tracking_overlay.y = y
    }

    override fun onCameraOpen(cameraView: CameraView) {
        this.cameraView = cameraView
        cameraBottomButtonsContainerVisibility(true)
        ocr_clap_rl_preview_bottom_buttons.visibility = View.GONE
        ocr_clap_preview_container.visibility = View.GONE
        ocr_mix_tv_tip.visibility = View.VISIBLE
        ocr_clap_k.visibility = View.VISIBLE
    }

    /**
     * Runs for every frame and returns true on every path. The first frame after a start builds
     * the recognizer, and detection errors are printed and swallowed so one bad frame does not
     * stop the preview.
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
     * Sizes a new recognizer to the preview size and sensor orientation and gives the tracker the
     * same frame configuration, so detected points map onto the overlay.
     */
    private fun onCameraFirstPreviewFrame() {
        val cameraView = cameraView ?: return
        val cameraProperties = cameraView.getCameraProperties() ?: return
        val previewSize = cameraProperties.previewSize
        val sensorOrientation = cameraProperties.orientation

        frameImageRecognizer = FrameImageRecognizer(context)
        frameImageRecognizer?.initDetector(
                previewSize.width, previewSize.height,
                sensorOrientation)
        multiBoxTracker?.setFrameConfiguration(
                previewSize.width, previewSize.height, sensorOrientation)

        frameImageRecognizer?.setFrameDetectionListener(object : FrameImageRecognizer.FrameDetectionListener {
            // postInvalidate is used because it may be called from any thread, unlike invalidate.
            override fun detectionCoordinates(points: Array<Point>) {
                multiBoxTracker?.updatePoint(points)
                tracking_overlay?.postInvalidate()
            }
        })
        // The quadrilateral is drawn only in state 1, so after capture the overlay draws nothing
        // even if points remain.
        tracking_overlay.addCallback(object : OcrOverlayView.DrawCallback {
            override fun drawCallback(c: Canvas) {
                if (mCurrentState == 1)
                    multiBoxTracker?.drawQuadrilateral(c)
            }
        })
        runOnUiThreadWithCameraHost {
            multiBoxTracker?.clear()
            tracking_overlay.visibility = View.VISIBLE
            tracking_overlay.invalidate()
        }
    }

    override fun getTitle(): String =
        "随手拍"

    override fun onAllowClickTitle(): Boolean {
        return false
    }

    override fun onInterceptHideEntryAction(): Boolean {
        return false
    }

    /**
     * The state drops to 0 first, so callbacks that check for state 4, such as the delayed move in
     * submitSuccessUI, do nothing. The dialog, temp file, pending scan and submit, marks, preview
     * bitmap and detection are cleared, while the KList request stays.
     */
    override fun reset() {
        val lastState = mCurrentState
        mCurrentState = 0
        mDialog?.dismiss()
        saveBitmapFile?.delete()
        saveBitmapFile = null
        preProcessResult = null
        commitData = null
        scanHttpCancel.cancel()
        submitHttpCancel.cancel()

        ocr_clap_commit.isEnabled = false
        // Example: uploadBitmap stored resetsAtStart = 3; resets becomes 4 and notifyAll wakes it,
        // its wait condition turns false, and with code still -1 it calls cancel() rather than
        // netFail().
        synchronized(lock) {
            resets++
            lock.notifyAll()
        }

        // The collapse helper is touched only when leaving state 5, so the lazy helper is not
        // built just for a reset.
        if (lastState == 5) {
            resultCollapseViewHelper.clear()
        }

        rectMarker.clear()
        recyclePreview()

        frameImageRecognizer?.cancelDetection()
        frameImageRecognizer?.setFrameDetectionListener(null)

        System.gc()//通知系统回收
        System.runFinalization()
    }

    private fun initView() {
        ocr_mix_root.adaptPxUI {
            ocr_clap_guide_edit == this
        }
        // The tracker is made here, before any first-frame setup uses it.
        multiBoxTracker = OcrMultiBoxTracker(context)
    }

    private fun initListener() {
        ocr_clap_commit.setOnClickListener2 {
            commit()
        }
        // Retry passes true, so the user is asked first in a dialog.
        ocr_clap_btn_retry.setOnClickListener2 {
            retryTakePicture(true)
        }

        // Empty click listeners make these containers clickable, so taps are consumed instead of
        // reaching the views beneath.
        ocr_clap_rl_preview_bottom_buttons_stub
                .setOnClickListener { }
        ocr_clap_wait_result
                .setOnClickListener { }
        ocr_clap_edit_rl_buttons
                .setOnClickListener { }

        OCRApi.commonEventHelper.observeForeverEvent(commonEventObserver)
    }

    /**
     * Builds a dialog action that dismisses the dialog and clears mDialog, and moves to the result
     * only if the page is still in state 4 and the dialog belongs to the photo being waited on;
     * UPDATE also refreshes the data that arrived meanwhile.
     */
    internal fun createCancelListener(picId: Long?): (Dialog) -> Unit {
        return {
            it.dismiss()
            mDialog = null

            if (mCurrentState == 4
                    && picId == waitShowResultJkInstructPid) {
                when (resultState) {
                    ResultState.WAIT -> {
                        changeState(5)
                    }
                    ResultState.UPDATE -> {
                        changeState(5)
                        updateResultState()
                    }
                }
            }

        }
    }

    /**
     * Cancel keeps the page and may reveal the result; confirm finishes the activity. Any earlier
     * dialog is dismissed first, so mDialog holds at most one.
     */
    private fun showCloseDialog(content: String) {
        runOnUiThreadWithCameraHost {
            val title = "暂不关闭"
            val pid = commitData?.photoId
            waitShowResultJkInstructPid = pid
            mDialog?.dismiss()
            val dialog = Dialog(requireActivity()).apply {
                val view = LayoutInflater.from(context).inflate(
                        R.layout.ocr_dialog_close_ask, null, false)
                view.close_ask_title.text = title
                view.close_ask_content.text = content
                view.close_ask_cancel.text = "暂不关闭"
                // A result that came while the dialog was up is shown now (createCancelListener).
                view.close_ask_cancel.setOnClickListener {
                    createCancelListener(pid)(this)
                }
                view.close_ask_confirm.text = "关闭"
                view.close_ask_confirm.setOnClickListener {
                    dismiss()
                    activity?.finish()
                }
                // Below API 17 the button text is centred with padding.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    view.close_ask_confirm.run {
                        gravity = Gravity.CENTER
                        setPadding(20, 0, 20, 0)
                    }
                    view.close_ask_cancel.run {
                        gravity = Gravity.CENTER
                        setPadding(20, 0, 20, 0)
                    }
                }

                window?.setContentView(view)
            }
            mDialog = dialog
            dialog.show()
            // The window is made transparent and full size after show.
            dialog.window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                attributes.width = FrameLayout.LayoutParams.MATCH_PARENT
                attributes.height = FrameLayout.LayoutParams.MATCH_PARENT
            }
        }
    }

    /**
     * With showDialog true it only asks, and confirm calls it again with false; without the dialog
     * it resets and restarts the camera through states 0 and 1.
     */
    internal fun retryTakePicture(showDialog: Boolean = false) {
        if (showDialog) {
            runOnUiThreadWithCameraHost {
                val pid = commitData?.photoId
                waitShowResultJkInstructPid = pid
                val title = if (mCurrentState == 3) {
                    "比对照片，确定重拍吗？"
                } else if (mCurrentState == 4) {
                    "正在为你智能诊断，确认重拍吗？"
                } else {
                    "正在为你智能诊断，确认重拍吗？"
                }
                mDialog?.dismiss()
                val dialog = Dialog(requireActivity()).apply {
                    val view = LayoutInflater.from(context).inflate(
                            R.layout.ocr_dialog_close_ask, null, false)
                    view.close_ask_title.text = title
                    view.close_ask_content.text = ""
                    view.close_ask_cancel.text = "取消"
                    // In state 4, cancel goes through createCancelListener so a result that
                    // arrived meanwhile is shown; otherwise it just closes.
                    view.close_ask_cancel.setOnClickListener {
                        if (mCurrentState == 4) {
                            createCancelListener(pid)(this)
                        } else {
                            dismiss()
                        }

                    }
                    view.close_ask_confirm.text = "确认"
                    view.close_ask_confirm.setOnClickListener {
                        dismiss()
                        retryTakePicture(false)
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        view.close_ask_confirm.run {
                            gravity = Gravity.CENTER
                            setPadding(20, 0, 20, 0)
                        }
                        view.close_ask_cancel.run {
                            gravity = Gravity.CENTER
                            setPadding(20, 0, 20, 0)
                        }
                    }

                    window?.setContentView(view)
                }
                mDialog = dialog
                dialog.show()
                dialog.window?.apply {
                    setBackgroundDrawableResource(android.R.color.transparent)
                    attributes.run {
                        width = FrameLayout.LayoutParams.MATCH_PARENT
                        height = FrameLayout.LayoutParams.MATCH_PARENT
                    }
                }
            }
            return
        }
        reset()
        changeState(0)
        changeState(1)
    }

    /**
     * Works only from state 3. A missing pre-process result sends the page back to the camera, no
     * network shows a toast, and an active loading blocks a second submit. Success moves to state
     * 4; a failure toasts the server message and code when both are present, else a generic
     * network message.
     */
    private fun commit() {
        if (mCurrentState != 3) {
            return
        }
        val result = preProcessResult
        if (result == null) {
            retryTakePicture()
            return
        }

        if (!isNetworkAvailable()) {
            toast(-1, "网络不给力，请重试")
            return
        }

        if (isLoading()) {
            return
        }

        showLoading()
        commitReal(result, {
            dismissLoading()
            commitData = it
            changeState(4)
        }, { s, integer ->
            dismissLoading()
            if (integer != null && s != null) {
                toast(integer, s)
            } else {
                toast(-1, "网络不给力，请重试")
            }
        })
    }

    override fun onAllowTakePicture(): Boolean {
        changeState(2)
        return true
    }

    /**
     * The bottom of the photo is cut to the camera view's aspect ratio, keeping the top. Example:
     * a 3000x4000 photo with a 1080x1080 view gives previewHeight (3000/1080*1080+0.5) = 3000, so
     * it is cropped to 3000x3000.
     */
    override fun onTakePicture(image: CameraKitImage) {
        val cameraViewWidth = getCameraViewWidth()
        val cameraViewHeight = getCameraViewHeight()
        Log.e(TAG, "preview-> width:" + cameraViewWidth + ", height:" + cameraViewHeight)

        var bitmap = image.createBitmap()

        val previewHeight = ((bitmap.width.toFloat()
                / cameraViewWidth.toFloat()
                * cameraViewHeight.toFloat()) + 0.5f).toInt()
        if (previewHeight < bitmap.height) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.width, previewHeight)
        }

        previewAndPrepareStartScan(bitmap)
    }

    /**
     * A chosen image takes the same path, posted to the UI thread.
     */
    override fun onImageChoose(bitmap: Bitmap) {
        runOnUiThreadWithCameraHost {
            previewAndPrepareStartScan(bitmap)
        }
    }

    /**
     * The bitmap is kept for previewUI, which is posted to the UI thread, while the scan is
     * launched at once; startScan also writes scanSeq under lock.
     */
    private fun previewAndPrepareStartScan(bitmap: Bitmap) {
        Log.e(TAG, "bitmap-> width:"
                + bitmap.width
                + " height:"
                + bitmap.height
                + " size:"
                + bitmap.byteCount / 1024.0f / 1024
                + "M")

        this.mTakePictureBitmap = bitmap

        runOnUiThreadWithCameraHost {
            // 更换状态，开始预览
            changeState(3)
        }
        scanSeq = startScan(bitmap, OcrClapPreviewScanLambda(this))
    }

    /**
     * Does nothing once the activity is detached. State 1 falls back to 0 when the camera may not
     * open, and state 2 only hides the tip and KList.
     */
    private fun changeState(state: Int) {
        if (hasDetachedActivity) {
            return
        }

        mCurrentState = state
        when (state) {
            0 -> {
                noneUI()
            }
            2 -> {
                ocr_mix_tv_tip.visibility = View.GONE
                ocr_clap_k.visibility = View.GONE
            }
            1 -> {
                if (allowOpenCamera()) {
                    startCamera()
                } else {
                    changeState(0)
                }
            }
            3 -> {
                previewUI()
            }
            4 -> {
                submitSuccessUI()
            }
            5 -> {
                resultUI()
            }
        }
    }

    private fun noneUI() {
        ocr_clap_commit_result.visibility = View.GONE
        ocr_clap_scanner_layout.visibility = View.GONE
        ocr_clap_preview_container.visibility = View.GONE
        ocr_clap_rl_preview_bottom_buttons.visibility = View.GONE
        ocr_mix_tv_tip.visibility = View.GONE

        tracking_overlay.visibility = View.GONE
        ocr_clap_preview_container.visibility = View.GONE
        showOpenEdit(false)
        showEditingTitle(false)
        showGuideForEdit(false)
        ocr_clap_edit_rl_buttons.visibility = View.GONE
    }

    /**
     * Stops detection and the camera, then shows the scanner and the raw photo without marks while
     * the scan runs.
     */
    private fun previewUI() {
        frameImageRecognizer?.cancelDetection()
        frameImageRecognizer?.setFrameDetectionListener(null)
        cameraBottomButtonsContainerVisibility(true)
        stopCamera()
        ocr_mix_tv_tip.visibility = View.GONE
        tracking_overlay.visibility = View.GONE
        ocr_clap_k.visibility = View.GONE

        ocr_clap_wait_result.visibility = View.GONE
        ocr_clap_btn_retry.isEnabled = true
        ocr_clap_scanner_layout.visibility = View.VISIBLE
        ocr_clap_preview_container.visibility = View.VISIBLE

        showPreview(mTakePictureBitmap, false)
    }

    /**
     * Locks the marks, disables retry and starts the scan animation; after 10 seconds it moves to
     * state 5 if still in 4, even when no result event has come.
     */
    private fun submitSuccessUI() {
        resultState = ResultState.WAIT

        showOpenEdit(false)
        rectMarker.gestureDetector.setEnable(false)
        ocr_clap_wait_result.visibility = View.VISIBLE
        ocr_clap_btn_retry.isEnabled = false
        val childAt = ocr_clap_preview_container
                ?.takeIf { it.childCount != 0 }
                ?.getChildAt(0)
        if (childAt is OcrPreviewImageView) {
            childAt.startScan()
            childAt.postDelayed(
                    {
                        if (mCurrentState == 4) {
                            changeState(5)
                        }
                    }
                    , 10000
            )
        }
    }

    /**
     * Acts only when a preview image exists: it stops the animation and shows the result panel for
     * the current photo id in WAIT.
     */
    private fun resultUI() {
        val childAt = ocr_clap_preview_container
                ?.takeIf { it.childCount != 0 }
                ?.getChildAt(0)
        if (childAt is OcrPreviewImageView) {
            (childAt).stopScan()

            ocr_clap_commit_result.visibility = View.VISIBLE

            resultCollapseViewHelper.updateIds(commitData?.photoId)
            resultCollapseViewHelper.showOf(OcrClapResultCollapseView.State.WAIT, false)
        }
    }

    private fun updateResultState() {
        resultCollapseViewHelper.updateDataAndShowOf(OcrClapResultCollapseView.State.WAIT, false)
    }

    /**
     * On success the result is kept, the bottom buttons are swapped and the processed bitmap is
     * shown with marks; with no rectangles the Edit guide is shown, otherwise Mark.
     */
    internal fun onScanResult(result: Result) {
        ocr_clap_scanner_layout.visibility = View.GONE
        if (result.isSuccess) {
            this.preProcessResult = result

            cameraBottomButtonsContainerVisibility(false)
            ocr_clap_rl_preview_bottom_buttons.visibility = View.VISIBLE

            showPreview(result.bitmap, true)

            val data = result.scanData?.rectangularList
            if (data == null || data.isEmpty()) {
                showGuide(Guide.Edit)
            } else {
                showGuide(Guide.Mark)
            }
        } else {
            // A cancelled result stays silent, since reset has already moved the page on.
            if (result.code != Result.CANCEL_CODE) {
                retryTakePicture()
                toast(result.code, result.errMsg ?: "")
            }
        }
    }

    internal fun showGuideForEdit(isVisible: Boolean) {
        ocr_clap_guide_edit.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * The shown bitmap changes from the raw photo to the processed one, so the previous preview
     * bitmap is recycled unless it is the same object.
     */
    private fun showPreview(bitmap: Bitmap?, showMark: Boolean) {
        mTakePictureBitmap = null
        val orig = mPreviewBitmap
        // 释放之前显示的图
        if (orig != bitmap) {
            recyclePreview()
        }
        mPreviewBitmap = bitmap

        val context = this.context ?: return

        // Touches reach the marker's gesture detector first, and the marker is drawn over the
        // image.
        val imageView = object : OcrPreviewImageView(context) {
            override fun onTouchEvent(event: MotionEvent): Boolean {
                return rectMarker.gestureDetector.onTouchEvent(event)
                        || super.onTouchEvent(event)
            }

            override fun onDraw(canvas: Canvas) {
                super.onDraw(canvas)

                rectMarker.drawer.draw(canvas)
            }
        }
        imageView.setImageBitmap(bitmap)
        if (showMark) {
            showMarkLayout(imageView.drawable.intrinsicWidth,
                    imageView.drawable.intrinsicHeight)
        } else {
            showOpenEdit(false)
        }
        // The old image is removed before the new one is added at index 0, so child 0 is always
        // the current preview, which the other methods rely on.
        clearPreviewImage()
        ocr_clap_preview_container.addView(imageView, 0)
    }

    /**
     * Maps the image onto the container with CENTER fit; for example a 1000x2000 image in
     * 1080x1920 scales by min(1.08, 0.96) = 0.96 to 960x1920, centred with 60 px on each side. The
     * scanned rectangles are then added with their marked flags.
     */
    private fun showMarkLayout(srcW: Int, srcH: Int) {
        rectMarker.gestureDetector.setEnable(true)
        rectMarker.setOpenEditMode(false)

        val destW = ocr_clap_preview_container.width
        val destH = ocr_clap_preview_container.height
        // 设置显示区域
        val matrix = Matrix()

        val srcRect = RectF(0f, 0f, srcW.toFloat(), srcH.toFloat())
        val destRect = RectF(0f, 0f, destW.toFloat(), destH.toFloat())
        matrix.setRectToRect(srcRect, destRect, Matrix.ScaleToFit.CENTER)

        rectMarker.updateMatrix(matrix, destRect, srcRect)

        preProcessResult?.run {
            scanData?.run {
                rectangularList?.forEach {
                    rectMarker.addRectUnit(it.isMarked, it.l, it.t, it.r, it.b)
                }
            }
        }
        showOpenEdit(true, OcrClapMarkLayoutLambda(this))
    }

    /**
     * Leaves edit mode and returns to the marking view.
     */
    internal fun closeEditing() {
        ocr_clap_edit_rl_buttons.visibility = View.GONE
        showEditingTitle(false)
        rectMarker.setOpenEditMode(false)
    }

    /**
     * Acts only if child 0 is a preview image: it stops its animation, drops its bitmap and
     * removes it.
     */
    private fun clearPreviewImage() {
        if (!(ocr_clap_preview_container == null
                        || ocr_clap_preview_container.childCount == 0)
        ) {
            (ocr_clap_preview_container.getChildAt(0) as? OcrPreviewImageView)?.also {
                it.stopScan()
                it.setImageBitmap(null)
                ocr_clap_preview_container.removeView(it)
            }
        }
    }

    /**
     * The view is removed before the bitmap is recycled, so no view keeps drawing a recycled
     * bitmap.
     */
    private fun recyclePreview() {
        clearPreviewImage()

        // 主动释放
        mPreviewBitmap?.recycle()
        mPreviewBitmap = null
    }

    /**
     * Returns true when handled. State 2 ignores the press; 1 and 5 finish; 3 first cancels a
     * scan, then closes editing, else asks; 4 asks. Other states return false.
     */
    override fun onClosePressed(): Boolean {
        when (mCurrentState) {
            2 -> {
                // 不允许操作
                return true
            }
            1 -> {
                activity?.finish()
                return true
            }
            3 -> {
                if (isErrorPointScanning()) {
                    cancelScanning()
                    return true
                } else if (ocr_clap_edit_rl_buttons.visibility == View.VISIBLE) {
                    closeEditing()
                    return true
                } else {
                    showCloseDialog("还未完成内容的诊断，确定放弃并退出？")
                }
                return true
            }
            4 -> {
                showCloseDialog("正在为你智能诊断，确认放弃并退出吗？")
                return true
            }
            5 -> {
                activity?.finish()
                return true
            }
        }
        return false
    }

    override fun supportReuseCamera(): Boolean {
        return true
    }

    private fun startCamera() {
        firstCameraPreviewFrameShowed = false
        startCameraFullScreen()
    }

    /**
     * The camera may pause only in live preview; pausing resets to 0, and only state 0 may
     * recover, which restarts the camera.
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
     * 开始处理图片
     */
    private fun startScan(bitmap: Bitmap, onResult: (Result) -> Unit): Int? {
        // The task (OcrClapStartScanTask) goes on only while its seq is the page's scanSeq, so
        // both are set under the lock, which the task takes before its first check.
        val seq = Ref.ObjectRef<Int?>()
        // The Ref lets the task read a seq that is assigned only after the task is built.
        synchronized(lock) {
            seq.element = launchTask(OcrClapStartScanTask(this, seq, onResult, bitmap))
            scanSeq = seq.element
        }
        return seq.element
    }


    /**
     * Cancelling a scan is a retry without the dialog; the reset inside it ends waiting steps with
     * the cancel code.
     */
    private fun cancelScanning() {
        retryTakePicture(false)
    }

    /**
     * 上传服务器，等待批改数据返回
     */
    internal fun Result.scanFromNet() {
        // The request is keyed by imageUrl, or an empty string when it is missing. The callbacks
        // store scanData, or a code and message that default to the network failure values.
        synchronized(lock) {
            var answered = false
            val resetsAtStart = resets
            OcrScanHttp.scanClap(imageUrl ?: "", scanHttpCancel, {
                synchronized(lock) {
                    answered = true
                    scanData = it
                    lock.notifyAll()
                }
            }, { s, integer ->
                synchronized(lock) {
                    answered = true
                    code = integer ?: Result.FAIL_NET_CODE
                    errMsg = s ?: Result.FAIL_NET_MSG
                    lock.notifyAll()
                }
            })
            // Blocks the scan task's thread until either HTTP callback runs notifyAll. The request
            // is issued while holding the lock, and wait() releases it, so a callback arriving
            // early still has to wait for the lock until this thread is parked. That means the
            // notify cannot be lost. Without a callback (cancelled by reset, or a code the bridge
            // keeps to itself) the wait ends at reset or after ANSWER_TIMEOUT_MS.
            lock.awaitWhile(Result.ANSWER_TIMEOUT_MS) { !answered && resets == resetsAtStart }
            // Unanswered with no reset means the timeout passed, so it is a network failure;
            // unanswered after a reset means cancel.
            if (!answered) {
                if (resets == resetsAtStart) netFail() else cancel()
            }
        }
    }

    /**
     * Expects preProcessing to have set the path and saveBitmapFile first, since both are read
     * with !!.
     */
    internal fun Result.uploadBitmap() {
        synchronized(lock) {
            val bitmapFileAbsolutePath = bitmapFileAbsolutePath!!
            val saveBitmapFile = saveBitmapFile!!
            val resetsAtStart = resets
            // The listener (OcrClapUploadListener) deletes the file on success and sets imageUrl,
            // or marks the result failed or cancelled; each way it notifies the lock.
            // code -1 marks the upload as not answered yet
            imageUrl = null
            code = -1
            newUploader().uploadFile(bitmapFileAbsolutePath, OcrClapUploadListener(saveBitmapFile, this@OcrClapFragment, this))
            // Same handshake as scanFromNet. The upload is started under the lock, and wait()
            // releases it so the listener can answer and notify.
            lock.awaitWhile(Result.ANSWER_TIMEOUT_MS) { code == -1 && resets == resetsAtStart }
            // Still -1 after the wait: a timeout gives netFail, a reset gives cancel.
            if (code == -1) {
                if (resets == resetsAtStart) netFail() else cancel()
            }
        }
    }

    /**
     * Sends the scan data with the marked rectangles; a null answer counts as failure with no
     * message, which commit shows as the generic network toast.
     */
    private fun commitReal(result: Result
                           , onSuccess: (OcrClapSubmitInfo.Data) -> Unit
                           , onFail: (String?, Int?) -> Unit) {
        OcrSubmitHttp.submitClap(result.scanData
                , rectMarker.getMarkedRectList()
                , submitHttpCancel
                , {
                    if (it != null) {
                        onSuccess(it)
                    } else {
                        onFail(null, null)
                    }
                }, { s, integer ->
                    onFail(s, integer)
                })
    }

    /**
     * 预处理
     */
    internal fun preProcessing(bitmap: Bitmap?, result: Result) {
        // A null bitmap, a code other than 17, a missing cache file or any exception all end as
        // FAIL_SCAN_CODE.
        if (bitmap == null) {
            result.preProcessingFail()
            return
        }
        try {
            val handler = BitmapDetector.getInstance()
            val detectionResult = handler.bitmapPretreatment("ALBUM", bitmap, false)
            when (detectionResult.code) {
                18 -> {
                    result.preProcessingFail()
                }
                // 17 为检测成功
                17 -> {
                    val resultBitmap = detectionResult.bitmap
                    val absolutePath =
                            getCacheFile("temp_${System.currentTimeMillis()}.jpg")?.absolutePath
                    if (absolutePath == null) {
                        result.preProcessingFail()
                        return
                    }
                    // The processed bitmap is saved as a time-stamped JPEG in the cache; code 0,
                    // the bitmap and the path together make isSuccess true.
                    BitmapUtils.saveBitmapAtPath(context, detectionResult.bitmap, absolutePath)
                    result.success()
                    result.bitmap = resultBitmap
                    result.bitmapFileAbsolutePath = absolutePath
                    saveBitmapFile = File(absolutePath)
                }
                else -> {
                    result.preProcessingFail()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result.preProcessingFail()
        }
    }

    /**
     * A click handler is set only when a block is passed; otherwise it is cleared.
     */
    private fun showOpenEdit(show: Boolean, whenOpenBlock: (() -> Unit)? = null) {
        ocr_clap_preview_open_edit_container.visibility = if (show) View.VISIBLE else View.GONE
        if (whenOpenBlock == null) {
            ocr_clap_preview_open_edit_container.setOnClickListener(null)
        } else {
            ocr_clap_preview_open_edit_container.setOnClickListener {
                whenOpenBlock()
            }
        }
    }

    /**
     * code 0 means success so far; uploadBitmap uses -1 for an upload not yet answered, and
     * imageFail shares FAIL_NET_CODE with a different message.
     */
    data class Result(var code: Int = 0, var errMsg: String? = null) {
        companion object {
            const val FAIL_SCAN_CODE = 100001
            const val FAIL_SCAN_MSG = "未识别到题目，请重新拍摄"

            const val FAIL_NET_CODE = 100003
            const val FAIL_NET_MSG = "网络不给力，请重试"

            const val FAIL_IMAGE_MSG = "服务器开小差了，请重试"

            const val CANCEL_CODE = 100005

            /** The longest a scan step waits for the upload or the recognition to answer. */
            const val ANSWER_TIMEOUT_MS = 60_000L
        }

        var scanData: OcrClapScanInfo.Data? = null

        var bitmap: Bitmap? = null
        var bitmapFileAbsolutePath: String? = null
        var imageUrl: String? = null

        /**
         * code 0 alone is not enough: success() called before the bitmap is set still reads false.
         */
        val isSuccess: Boolean
            get() = code == 0 && bitmap != null && bitmapFileAbsolutePath != null
        var seq: Int? = null

        fun success(): Result {
            code = 0
            return this
        }

        fun preProcessingFail(): Result {
            code = FAIL_SCAN_CODE
            errMsg = FAIL_SCAN_MSG
            return this
        }

        fun cancel(): Result {
            code = CANCEL_CODE
            errMsg = null
            return this
        }

        fun netFail(): Result {
            code = FAIL_NET_CODE
            errMsg = FAIL_NET_MSG
            return this
        }

        fun imageFail(): Result {
            code = FAIL_NET_CODE
            errMsg = FAIL_IMAGE_MSG
            return this
        }
    }

    /**
     * Tells a dialog-cancel in state 4 whether a result event came while the dialog was up.
     */
    private enum class ResultState {
        WAIT,
        UPDATE;
    }
}

/**
 * Waits on this lock (which the caller holds) while waiting() is true, at most timeoutMs. The HTTP
 * bridge calls neither callback when a request is cancelled or ends with a session code it handles
 * itself, so a scan step must not wait for ever: the page's reset also ends the wait (waiting()
 * turns false, and the lock is notified).
 */
internal fun Object.awaitWhile(timeoutMs: Long, waiting: () -> Boolean) {
    // The deadline uses uptimeMillis and the loop rechecks after every wake, so an unrelated
    // notify only waits out the rest; for example, woken at 20 s of 60 with waiting() still true,
    // it waits 40 s more. On timeout it returns with waiting() possibly still true, and callers
    // check their own state. The caller must hold the monitor, or wait throws
    // IllegalMonitorStateException.
    val end = SystemClock.uptimeMillis() + timeoutMs
    while (waiting()) {
        val left = end - SystemClock.uptimeMillis()
        if (left <= 0) return
        wait(left)
    }
}
