/*
 * Runs one camera page of a view pager through a state machine held in mCurrentState. The states
 * go default, live preview, taking a picture, confirming the picture, committed and scanned. Live
 * preview frames go to a border recognizer, whose corner points a tracker draws on an overlay. A
 * taken or chosen bitmap starts a background scan task under a sequence number. The worker side
 * blocks on lock in preProcessing, uploadBitmap and scanFromNet until a callback answers, reset()
 * wakes it, or the timeout passes. A scan that succeeds shows editable marked rectangles; commit
 * submits them, and a JK_RESULT event then moves the page to the result card.
 */
package com.lorvavik.jx.ocr.view

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.RectF
import android.hardware.Camera
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.lorvavik.borderdetection.BitmapDetector
import com.lorvavik.borderdetection.FrameImageRecognizer
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.util.setEnable
import com.lorvavik.jx.ocr.internal.screen.adaptPxUI
import com.lorvavik.jx.ocr.model.bean.OcrJKInstructionScanInfo
import com.lorvavik.jx.ocr.model.bean.OcrJKInstructionSubmitInfo
import com.lorvavik.jx.ocr.model.bean.OcrJkInterventionInstructionListResp
import com.lorvavik.jx.ocr.model.http.OcrScanHttp
import com.lorvavik.jx.ocr.model.http.OcrSubmitHttp
import com.lorvavik.jx.ocr.util.Guide
import com.lorvavik.jx.ocr.util.OcrJkResultCollapseViewHelper
import com.lorvavik.jx.ocr.util.OcrRectMarker
import com.lorvavik.jx.ocr.widget.OcrJKResultCollapseView
import com.lorvavik.jx.ocr.widget.OcrMultiBoxTracker
import com.lorvavik.jx.ocr.widget.OcrOverlayView
import com.lorvavik.jx.ocr.widget.OcrPreviewImageView
import com.lorvavik.jx.ocr.widget.OcrScannerLayout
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

import org.opencv.utils.BitmapUtils

/**
 * The base class calls the camera hooks below. changeState is the one place that both sets
 * mCurrentState and switches the visible UI, except in onReuseCameraWhenSwitchPager, which sets
 * the state without changing the UI.
 */
class OcrJkInstructionFragment : OcrBaseCameraFragment() {

    /**
     * Is false until the first preview frame after a camera start or reuse arrives. That frame
     * builds the recognizer and the overlay drawing in onCameraFirstPreviewFrame.
     */
    private var firstCameraPreviewFrameShowed = false

    /**
     * Is created on the first preview frame and receives every later frame. reset and previewUI
     * cancel its detection and remove its listener.
     */
    private var frameImageRecognizer: FrameImageRecognizer? = null
    /**
     * Is created in initView. It maps the recognizer's corner points into overlay coordinates and
     * draws the quadrilateral onto the overlay canvas.
     */
    private var multiBoxTracker: OcrMultiBoxTracker? = null

    /**
     * Is true only while the scanner animation layout is visible. previewUI shows that layout and
     * onScanResult hides it, so this marks a scan still running.
     */
    private val isErrorPointScanning: Boolean
        get() {
            // Calls requireView, so reading this before the view exists or after it is destroyed
            // throws.
            val scannerLayout = requireView().findViewById<OcrScannerLayout>(R.id.ocr_jk_instruction_scanner_layout)

            return scannerLayout.visibility == View.VISIBLE
        }

    /**
     * Holds the bitmap now shown in the preview container. recyclePreview recycles it, so a caller
     * must not use a bitmap after it has been passed to showPreview and then replaced.
     */
    private var mPreviewBitmap: Bitmap? = null
    /**
     * Holds the captured bitmap only between previewAndPrepareStartScan and previewUI. showPreview
     * sets it back to null once the bitmap becomes mPreviewBitmap.
     */
    private var mTakePictureBitmap: Bitmap? = null

    override fun getContentViewLayoutId(): Int {
        return R.layout.ocr_fragment_jk_instruction
    }

    /**
     * Runs once, when the pager first shows this page. The views, listeners and marker must be set
     * up before any state change touches them.
     */
    override fun onFirstShowedLazyLoadForViewPager() {
        initView()
        initListener()
        initMarker()

        // When the camera is already running and can be reused, onReuseCameraWhenSwitchPager opens
        // the page instead, so the camera is not started twice.
        if (!supportReuseCamera() || !isCameraStarted()) {
            view?.visibility = View.VISIBLE
            changeState(STATE_PREVIEW)
        }
    }

    /**
     * Configures the shared rectMarker. Its redraw callback invalidates the preview image, and its
     * listener enables commit only when at least one rectangle is marked. Gestures stay off until
     * showMarkLayout turns them on.
     */
    private fun initMarker() {
        val previewContainer = requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container)
        // The redraw callback returns early if the activity is detached or the preview container
        // has no child. The first child is the OcrPreviewImageView added by showPreview.
        rectMarker.init(previewContainer.context, getResourceProvider()) {
            if (hasDetachedActivity) {
                return@init
            }

            val fl = requireView().findViewById<FrameLayout?>(R.id.ocr_jk_instruction_preview_container)
                ?.takeIf { it.childCount != 0 } ?: return@init

            val v = fl.getChildAt(0) ?: return@init

            (v as? ImageView)?.invalidate()
        }
        rectMarker.listener = object : OcrRectMarker.Listener {
            override fun onMarkCountChanged(markCount: Int) {
                // For example, markCount 0 disables commit and markCount 3 enables it.
                val commit = requireView().findViewById<TextView>(R.id.ocr_jk_instruction_commit)
                commit.isEnabled = markCount > 0
            }

            override fun onThanMaxMarkRectCount(maxMarkRectCount: Int) {
                toast(-1, "最多只能标记${maxMarkRectCount}个")
            }

            override fun onRectCountChanged(rectCount: Int) {
            }

            override fun onThanMaxRectCount(maxRectCount: Int) {
            }
        }
        // Touch editing stays off during preview and scanning; showMarkLayout enables it once
        // there are rectangles to show.
        rectMarker.gestureDetector.setEnable(false)
        rectMarker.openEditMode = false
        // Marking a 21st rectangle triggers onThanMaxMarkRectCount and its toast.
        rectMarker.maxMarkRectCount = 20
    }

    /**
     * Hiding the page resets all scan, submit and preview state. Showing it again restarts the
     * preview unless a started camera is being reused.
     */
    override fun onVisibleChangedForViewPager(isVisible: Boolean) {
        if (isVisible) {

            if (!supportReuseCamera() || !isCameraStarted()) {
                view?.visibility = View.VISIBLE
                changeState(STATE_PREVIEW)
            }
        } else {
            reset()
        }
    }

    /**
     * The reused camera is already open. changeState(STATE_DEFAULT) hides every page view, then
     * the state is set to PREVIEW directly, because changeState(STATE_PREVIEW) would call
     * startCamera again.
     */
    override fun onReuseCameraWhenSwitchPager(cameraView: CameraView) {
        changeState(STATE_DEFAULT)
        mCurrentState = STATE_PREVIEW
        view?.visibility = View.VISIBLE
        firstCameraPreviewFrameShowed = false

        // Repeats the layout and open hooks by hand, since the base class does not raise them
        // again for a camera that is already open.
        onCameraViewLayoutChanged(cameraView)
        onCameraOpen(cameraView)
    }

    /**
     * Resets before the observer is removed and before super, because reset still calls
     * requireView while the view exists.
     */
    override fun onDestroyView() {
        reset()
        OCRApi.commonEventHelper.removeObserve(commonEventObserver)
        super.onDestroyView()
    }

    /**
     * Copies the camera view's size and its x and y offset onto the tracking overlay. That way the
     * drawn quadrilateral lines up with the preview pixels underneath it.
     */
    override fun onCameraViewLayoutChanged(cameraView: CameraView) {
        val l = cameraView.x
        val t = cameraView.y
        // Builds new layout params from the camera view's params, so the overlay takes the same
        // width and height. Pinning gravity to top-start makes the x and y offsets work from the
        // corner.
        val layoutParams = FrameLayout.LayoutParams(cameraView.layoutParams)
        layoutParams.gravity = Gravity.TOP or Gravity.START
        requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).layoutParams = layoutParams
        requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).x = l
        requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).y = t
    }

    /**
     * Is set on each onCameraOpen. onCameraFirstPreviewFrame reads its preview size and
     * orientation; when this is null, no recognizer is created.
     */
    private var cameraView: CameraView? = null

    /**
     * Puts the page in live-preview layout: the camera buttons and tip are shown, and any earlier
     * preview image and confirm buttons are hidden.
     */
    override fun onCameraOpen(cameraView: CameraView) {
        this.cameraView = cameraView

        cameraBottomButtonsContainerVisibility(true)

        val previewBottomButtons = requireView().findViewById<ConstraintLayout>(R.id.ocr_jk_instruction_rl_preview_bottom_buttons)
        previewBottomButtons.visibility = View.GONE

        val previewContainer = requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container)
        previewContainer.visibility = View.GONE

        val tvTip = requireView().findViewById<TextView>(R.id.ocr_mix_tv_tip)
        tvTip.visibility = View.VISIBLE
    }

    /**
     * Is called for each preview frame. The first frame after a start sets up detection. Every
     * frame, including that first one, goes to the recognizer.
     */
    override fun onUpdateCameraPreviewFrameDataAfterOpened(data: ByteArray, camera: Camera): Boolean {
        super.onUpdateCameraPreviewFrameDataAfterOpened(data, camera)

        if (!isDetached) {
            // Calls onCameraFirstPreviewFrame before the flag is set, so that setup runs once per
            // camera start even if it throws partway.
            if (!firstCameraPreviewFrameShowed) {
                onCameraFirstPreviewFrame()
            }

            firstCameraPreviewFrameShowed = true
            // process image data
            try {
                // Any exception from detection is printed and dropped, so one bad frame does not
                // stop the preview stream.
                frameImageRecognizer?.startDetection(data, camera)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Returns true for every frame, including frames that arrive after the fragment is
        // detached.
        return true
    }

    /**
     * Builds the recognizer from the camera's preview size and sensor orientation and gives the
     * same values to the tracker. The recognizer's points then become tracker coordinates. Nothing
     * happens when cameraView or its properties are null.
     */
    private fun onCameraFirstPreviewFrame() {
        val cameraProperties = cameraView?.cameraProperties
        if (cameraProperties != null) {
            val mPreviewSize = cameraProperties.previewSize
            val mSensorOrientation = cameraProperties.orientation
            // A new recognizer is created on each first frame, which replaces the one that reset
            // or previewUI cancelled.
            frameImageRecognizer = FrameImageRecognizer(context)
            frameImageRecognizer?.initDetector(mPreviewSize.width, mPreviewSize.height, mSensorOrientation)
            multiBoxTracker?.setFrameConfiguration(mPreviewSize.width, mPreviewSize.height, mSensorOrientation)
            frameImageRecognizer?.setFrameDetectionListener(object : FrameImageRecognizer.FrameDetectionListener {
                // postInvalidate is used because Android allows it from a non-UI thread, and this
                // listener's thread is not fixed by this code.
                override fun detectionCoordinates(points: Array<Point>) {
                    multiBoxTracker?.updatePoint(points)
                    // The safe call does not guard anything here, because findViewById on a
                    // present view either returns the overlay or throws in requireView first.
                    requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay)?.postInvalidate()
                }
            })

            // The overlay draws the quadrilateral only in PREVIEW. After a picture is taken,
            // points that arrive late do not show.
            requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).addCallback(object : OcrOverlayView.DrawCallback {
                override fun drawCallback(canvas: Canvas) {
                    if (mCurrentState == STATE_PREVIEW) {
                        multiBoxTracker?.drawQuadrilateral(canvas)
                    }
                }
            })

            // Clears points left from an earlier session and shows the overlay on the UI thread.
            // The overlay starts clean until the first detection arrives.
            runOnUiThreadWithCameraHost {
                multiBoxTracker?.clear()
                it.findViewById<OcrOverlayView>(R.id.tracking_overlay).visibility = View.VISIBLE
                it.findViewById<OcrOverlayView>(R.id.tracking_overlay).invalidate()
            }
        }
    }

    /**
     * Drops everything tied to the current shot: dialog, temp file, scan and submit requests,
     * marks, preview bitmap and frame detection. It also wakes any worker waiting on lock. It
     * leaves mCurrentState at STATE_DEFAULT but does not change the UI; callers follow it with
     * changeState.
     */
    override fun reset() {
        // The previous state is kept because the result card is cleared only when the page was
        // showing results.
        val lastState = mCurrentState
        mCurrentState = STATE_DEFAULT

        mDialog?.dismiss()

        // Deletes the JPEG written by preProcessing. uploadBitmap's UploadListener may also delete
        // it on success, so this file may already be gone.
        saveBitmapFile?.delete()
        saveBitmapFile = null

        preProcessResult = null
        commitData = null
        // Cancels both requests before waking the worker. A waiter whose callback never comes then
        // sees resets change and marks its Result cancelled rather than failed.
        scanHttpCancel.cancel()
        submitHttpCancel.cancel()

        requireView().findViewById<TextView>(R.id.ocr_jk_instruction_commit).isEnabled = false
        // Bumping resets under lock and calling notifyAll ends awaitWhile in scanFromNet and
        // uploadBitmap. Each of them compares resets with the count it read at start.
        synchronized(lock) {
            resets++
            lock.notifyAll()
        }
        if (lastState == STATE_SCANNED) {
            resultCollapseViewHelper.clear()
        }
        rectMarker.clear()
        recyclePreview()

        // Stops detection and removes the listener, so frames still in flight do not update the
        // tracker after a reset.
        frameImageRecognizer?.cancelDetection()
        frameImageRecognizer?.setFrameDetectionListener(null)

        System.gc()
        System.runFinalization()
    }

    /**
     * Adapts pixel sizes under the root layout. The predicate matches the edit guide view by
     * identity and picks it out for special handling by adaptPxUI.
     */
    private fun initView() {
        requireView().findViewById<ConstraintLayout>(R.id.ocr_mix_root).adaptPxUI {
            requireView().findViewById<LinearLayout>(R.id.ocr_jk_instruction_guide_edit) == this
        }

        multiBoxTracker = OcrMultiBoxTracker(context)
    }

    /**
     * Commit and retry use setOnClickListener2. The two empty listeners below only absorb touches.
     * The event observer is registered forever and removed in onDestroyView.
     */
    private fun initListener() {
        requireView().findViewById<TextView>(R.id.ocr_jk_instruction_commit).setOnClickListener2 {
            commit()
        }

        requireView().findViewById<TextView>(R.id.ocr_jk_instruction_btn_retry).setOnClickListener2 {
            retryTakePicture(true)
        }

        // consume clicks so they don't reach the views below
        requireView().findViewById<View>(R.id.ocr_jk_instruction_rl_preview_bottom_buttons_stub).setOnClickListener { }

        requireView().findViewById<TextView>(R.id.ocr_jk_instruction_wait_result).setOnClickListener { }

        // observeForeverEvent keeps the observer active whatever the lifecycle. The matching
        // removeObserve in onDestroyView is what stops events from reaching a dead view.
        OCRApi.commonEventHelper.observeForeverEvent(commonEventObserver)
    }

    /**
     * Returns the cancel handler for the close dialog. The instruction id and photo id it captures
     * were recorded when the dialog was shown. A result is shown on cancel only if the page is
     * still COMMITTED and both ids still equal the current waitShowResult values.
     */
    internal fun createCancelListener(waitWaitShowResultJkInstructId: Long?, waitShowResultJkInstructPid: Long?): (dialog: Dialog) -> Unit = {
        it.dismiss()
        mDialog = null

        if (mCurrentState == STATE_COMMITTED
            && waitWaitShowResultJkInstructId == this@OcrJkInstructionFragment.waitShowResultJkInstructId
            && waitShowResultJkInstructPid == this@OcrJkInstructionFragment.waitShowResultJkInstructPid
        ) {
            // WAIT means no result has arrived yet, so only the result card is shown. UPDATE means
            // the event observer deferred a result while the dialog was up, so the data is also
            // refreshed.
            when (resultState) {
                ResultState.WAIT -> {
                    changeState(STATE_SCANNED)
                }

                ResultState.UPDATE -> {
                    changeState(STATE_SCANNED)
                    updateResultState()
                }
            }
        }
    }

    /**
     * Holds the close or retry dialog that is showing. The event observer checks it to decide
     * whether to defer a result, and reset dismisses it.
     */
    internal var mDialog: Dialog? = null

    /**
     * Does nothing while a dialog is already showing, so repeated back presses do not stack
     * dialogs. It records the ids the cancel handler will compare against.
     */
    private fun showCloseDialog(content: String) = runOnUiThreadWithCameraHost {
        if (mDialog != null && mDialog?.isShowing == true) {
            return@runOnUiThreadWithCameraHost
        }
        // Cancel shows a result that came while the dialog was up (createCancelListener).
        waitShowResultJkInstructId = jkInstructId
        waitShowResultJkInstructPid = commitData?.photoId
        ShowCloseDialogAction(this, content)(it)
    }

    /**
     * Holds the submit response. Its photoId is matched against JK_RESULT events and passed to the
     * result card; reset clears it.
     */
    internal var commitData: OcrJKInstructionSubmitInfo.Data? = null


    /**
     * Each request gets its own cancel handle, so reset can stop both the scan upload and the
     * submit together.
     */
    private val submitHttpCancel = HttpCancel()
    private val scanHttpCancel = HttpCancel()


    /**
     * Holds the rectangles from the scan and their marked flags. It draws them on the preview, and
     * commitReal sends its marked list.
     */
    internal val rectMarker: OcrRectMarker = OcrRectMarker()
    /**
     * Is set only when onScanResult gets a successful Result. commit needs it, and falls back to
     * retakes if it is missing.
     */
    private var preProcessResult: Result? = null

    /**
     * With showDialog, the current ids are recorded for the cancel handler and the dialog action
     * runs on the UI thread. Without it, everything is reset, then the page goes to DEFAULT and on
     * to PREVIEW, which hides all views before the camera restarts.
     */
    internal fun retryTakePicture(showDialog: Boolean = false) {
        if (showDialog) {
            waitShowResultJkInstructId = jkInstructId
            waitShowResultJkInstructPid = commitData?.photoId
            runOnUiThreadWithCameraHost(RetryTakePictureAction(this))

            return
        }

        // reset runs first, so the old scan task is woken and its temp file deleted before a new
        // camera session begins.
        reset()
        changeState(STATE_DEFAULT)
        changeState(STATE_PREVIEW)
    }

    /**
     * The monitor shared by startScan, reset and the blocking worker steps. Both scanSeq and
     * resets are read and written under it.
     */
    internal val lock = Object()

    /** Counted up by reset(), so a scan step waiting on the bridge stops waiting (awaitWhile). */
    private var resets = 0

    /**
     * Submits the marked rectangles from the confirm screen. It returns early outside
     * STATE_CONFIRM_TAKE_PIC, while offline, and while a submit is already loading, so double taps
     * send only one request.
     */
    private fun commit() {
        if (mCurrentState != STATE_CONFIRM_TAKE_PIC) return

        val preProcessResult = this.preProcessResult
        // A missing scan result means there is nothing to submit, so the page goes back to preview
        // instead.
        if (preProcessResult == null) {
            retryTakePicture(false)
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

        // On success the page keeps the response and moves to COMMITTED, which starts the waiting
        // animation. On failure only a toast is shown and the page stays on the confirm screen.
        commitReal(preProcessResult, {
            dismissLoading()
            this.commitData = it
            changeState(STATE_COMMITTED)
        }) { msg, code ->
            dismissLoading()
            // A null code or null message, as with an empty success body from commitReal, falls
            // back to the generic network message.
            if (code == null || msg == null) {
                toast(-1, "网络不给力，请重试")
            } else {
                toast(code, msg)
            }
        }
    }


    /**
     * Reacts to JK_RESULT events for the current instruction and photo only. Events for another id
     * or photo, or that arrive in other states, are ignored.
     */
    private val commonEventObserver = object : Observer<Event> {
        override fun onChanged(event: Event) {
            if (event.type == Event.Type.JK_RESULT) {
                val (jkInstructId, jkPhotoId) = event.getJKResult()

                // For example, with jkInstructId 7 and photoId 42, an event carrying (7, 41)
                // returns here.
                if (this@OcrJkInstructionFragment.jkInstructId != jkInstructId || commitData?.photoId != jkPhotoId) {
                    return
                }

                when (mCurrentState) {
                    STATE_COMMITTED -> {
                        // While a close dialog is up, the result is only flagged as UPDATE. The
                        // dialog's cancel handler shows it later; otherwise the page would change
                        // under the dialog.
                        if (mDialog != null && mDialog!!.isShowing) {
                            resultState = ResultState.UPDATE
                        } else {
                            changeState(STATE_SCANNED)
                            updateResultState()
                        }
                    }

                    STATE_SCANNED -> {
                        updateResultState()
                    }
                }
            }
        }
    }


    /**
     * Moves to TAKE_PIC, which only hides the tip. onClosePressed ignores presses in this state
     * until the picture arrives.
     */
    override fun onAllowTakePicture(): Boolean {
        changeState(STATE_TAKE_PIC)
        return true
    }

    /**
     * Crops the captured image to the on-screen preview's aspect ratio, keeping the top rows. For
     * example, a 3000×4000 capture with a 1080×1200 view gives 3000/1080×1200+0.5 → 3333, so the
     * top 3333 rows are kept. With a 1080×1440 view it gives 4000, which is not less than 4000, so
     * the image is used whole.
     */
    override fun onTakePicture(image: CameraKitImage) {
        val w = getCameraViewWidth()
        val h = getCameraViewHeight()
        Log.e(TAG, "preview-> width:$w, height:$h")

        val capturedImage = image.createBitmap()
        // The height is computed at full capture width. The crop runs only when that height is
        // less than the captured height, so the image is never widened or stretched.
        val orientationCapturedImageHeight = (capturedImage.width / w.toFloat() * h + 0.5f).toInt().takeIf { it < capturedImage.height }
        val takenBitmap = if (orientationCapturedImageHeight != null) {
            Bitmap.createBitmap(capturedImage, 0, 0, capturedImage.width, orientationCapturedImageHeight)
        } else {
            capturedImage
        }

        previewAndPrepareStartScan(takenBitmap)
    }

    /**
     * A bitmap picked from the gallery skips cropping and goes into the same scan path on the UI
     * thread.
     */
    override fun onImageChoose(bitmap: Bitmap) {
        runOnUiThreadWithCameraHost {
            previewAndPrepareStartScan(bitmap)
        }
    }

    /**
     * Shows the bitmap in the confirm layout and starts the background scan. The returned sequence
     * number becomes scanSeq, so only this scan's task continues.
     */
    private fun previewAndPrepareStartScan(bitmap: Bitmap) {
        Log.e(TAG, "bitmap-> width:" + bitmap.width + " height:" + bitmap.height + " size:" + bitmap.byteCount / 1024.0f / 1024 + "M")
        mTakePictureBitmap = bitmap

        runOnUiThreadWithCameraHost {
            changeState(STATE_CONFIRM_TAKE_PIC)
        }

        // startScan sets scanSeq under lock as well. Assigning it again here stores the same
        // value.
        this.scanSeq = startScan(bitmap, PreviewResultHandler(this))
    }

    /**
     * Is the sequence number of the current scan task. It starts at SEQ_START (-1) before any
     * scan.
     */
    internal var scanSeq: Int? = SEQ_START
    /**
     * Is read from the UI thread, the overlay draw callback and the delayed result timer. Most of
     * them compare it with one STATE_ constant.
     */
    internal var mCurrentState: Int = STATE_DEFAULT

    /**
     * Does nothing once the activity is detached, so late callbacks cannot touch views or start
     * the camera.
     */
    private fun changeState(state: Int) {
        if (hasDetachedActivity) {
            return
        }
        mCurrentState = state
        when (state) {
            STATE_DEFAULT -> noneUI()
            STATE_PREVIEW -> {
                // If the camera may not be opened, the page falls back to DEFAULT and hides
                // everything, rather than staying in PREVIEW with no camera.
                if (allowOpenCamera()) {
                    startCamera()
                } else {
                    changeState(STATE_DEFAULT)
                }
            }

            STATE_TAKE_PIC -> {
                val tvTip = requireView().findViewById<TextView>(R.id.ocr_mix_tv_tip)
                tvTip.visibility = View.GONE
            }

            STATE_CONFIRM_TAKE_PIC -> previewUI()
            STATE_COMMITTED -> submitSuccessUI()
            STATE_SCANNED -> resultUI()
        }
    }

    /**
     * Hides every view a state can show: result card, scanner, preview, bottom buttons, tip,
     * overlay, edit entry, title, guide and edit buttons. This returns the page to a blank base
     * before the next state builds its own layout.
     */
    private fun noneUI() {
        requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_commit_result).visibility = View.GONE
        requireView().findViewById<OcrScannerLayout>(R.id.ocr_jk_instruction_scanner_layout).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).visibility = View.GONE

        val previewBottomButtonLayout = requireView().findViewById<ConstraintLayout>(R.id.ocr_jk_instruction_rl_preview_bottom_buttons)
        previewBottomButtonLayout.visibility = View.GONE

        val tvTip = requireView().findViewById<TextView>(R.id.ocr_mix_tv_tip)
        tvTip.visibility = View.GONE

        requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).visibility = View.GONE

        requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).visibility = View.GONE

        this.showOpenEdit(false)
        showEditingTitle(false)
        this.showGuideForEdit(false)
        requireView().findViewById<FrameLayout>(R.id.ocr_jk_edit_rl_buttons).visibility = View.GONE
    }

    /**
     * Stops live detection and the camera, then shows the taken bitmap with the scanner animation
     * running over it. Retry stays enabled, so the scan can be abandoned.
     */
    private fun previewUI() {
        frameImageRecognizer?.cancelDetection()
        frameImageRecognizer?.setFrameDetectionListener(null)

        cameraBottomButtonsContainerVisibility(true)

        // The camera is stopped only after the detection listener is removed, so the last frames
        // do not redraw the now hidden overlay.
        stopCamera()

        requireView().findViewById<TextView>(R.id.ocr_mix_tv_tip).visibility = View.GONE

        requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.ocr_jk_instruction_wait_result).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.ocr_jk_instruction_btn_retry).isEnabled = true

        requireView().findViewById<OcrScannerLayout>(R.id.ocr_jk_instruction_scanner_layout).visibility = View.VISIBLE

        requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).visibility = View.VISIBLE

        showPreview(mTakePictureBitmap, false)
    }

    /**
     * Records whether a JK_RESULT event came while the close dialog was showing. submitSuccessUI
     * resets it to WAIT on every commit.
     */
    private var resultState = ResultState.WAIT

    /**
     * Starts the scanning animation on the preview and disables retry while waiting.
     */
    private fun submitSuccessUI() {
        resultState = ResultState.WAIT

        showOpenEdit(false)
        rectMarker.gestureDetector.setEnable(false)

        requireView().findViewById<TextView>(R.id.ocr_jk_instruction_wait_result).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.ocr_jk_instruction_btn_retry).isEnabled = false

        val container = requireView().findViewById<FrameLayout?>(R.id.ocr_jk_instruction_preview_container)
            ?.takeIf { it.childCount != 0 }
        val preview = container?.getChildAt(0)
            ?.let { it as? OcrPreviewImageView }

        preview?.apply {
            startScan()
            // For example, RESULT_TIME_SECOND 10 gives a 10000 ms delay. If no event has moved the
            // page on by then, the result card is shown in its WAIT state. The check on
            // mCurrentState skips this timer after a reset or an earlier result.
            postDelayed( {
                if (mCurrentState == STATE_COMMITTED) {
                    runOnUiThreadWithCameraHost {
                        changeState(STATE_SCANNED)
                    }
                }
            }, RESULT_TIME_SECOND * 1000L)
        }
    }

    /**
     * Stops the preview animation and opens the result card for the current instruction and photo.
     * It does nothing if no preview view is present.
     */
    private fun resultUI() {
        val container = requireView().findViewById<FrameLayout?>(R.id.ocr_jk_instruction_preview_container)
            ?.takeIf { it.childCount != 0 }
        val preview = container?.getChildAt(0)
            ?.let { it as? OcrPreviewImageView }
            ?: return

        preview.stopScan()

        requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_commit_result).visibility = View.VISIBLE
        //改变结果卡片的展开收起状态
        resultCollapseViewHelper.updateIds(jkInstructId, commitData?.photoId)
        // Shows the card in its WAIT state without the expanded flag; updateResultState later
        // fills in data with the same arguments.
        resultCollapseViewHelper.showOf(
            OcrJKResultCollapseView.State.WAIT,
            false
        )
    }

    /**
     * Asks the helper to refresh its data and show the WAIT card again. The event observer and the
     * dialog cancel handler call this when a result arrives.
     */
    private fun updateResultState() {
        resultCollapseViewHelper.updateDataAndShowOf(
            OcrJKResultCollapseView.State.WAIT,
            false
        )
    }

    /**
     * Is built lazily on first use, so the factory runs only when a result card is needed. reset
     * touches it only when the page was SCANNED.
     */
    private val resultCollapseViewHelper: OcrJkResultCollapseViewHelper by lazy {
        ResultCollapseViewHelperFactory(this).invoke()
    }

    /**
     * Handles a finished scan. Success keeps the Result, swaps in the processed bitmap with the
     * rectangles, and shows the mark guide if rectangles came back, or the edit guide if none did.
     * A failure other than a cancel returns to preview with a toast.
     */
    internal fun onScanResult(result: Result) {
        requireView().findViewById<OcrScannerLayout>(R.id.ocr_jk_instruction_scanner_layout).visibility = View.GONE
        if (result.isSuccess) {
            preProcessResult = result
            cameraBottomButtonsContainerVisibility(false)
            requireView().findViewById<ConstraintLayout>(R.id.ocr_jk_instruction_rl_preview_bottom_buttons).visibility = View.VISIBLE

            showPreview(result.bitmap, true)

            val markedRectList = result.scanData?.rectangularList

            // isNullOrEmpty treats a missing scanData and an empty list the same, and both lead to
            // the edit guide.
            if (markedRectList.isNullOrEmpty()) {
                showGuide(Guide.Edit)
            } else {
                showGuide(Guide.Mark)
            }

        } else {
            // A cancel comes from reset, which has already cleared the page, so it gets no retry
            // and no toast.
            if (result.code != Result.CANCEL_CODE) {
                retryTakePicture(false)

                toast(result.code, result.errMsg ?: "")
            }
        }
    }

    internal fun showGuideForEdit(isShow: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.ocr_jk_instruction_guide_edit).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Replaces the single preview view in the container with a new one that passes touches to the
     * marker's gesture detector and draws the marker over the image. Any different bitmap it
     * replaces is recycled.
     */
    private fun showPreview(bitmap: Bitmap?, showMark: Boolean) {
        mTakePictureBitmap = null

        // The same bitmap is not recycled, because it is about to be shown again.
        if (mPreviewBitmap != bitmap) {
            recyclePreview()
        }

        mPreviewBitmap = bitmap

        val context = context ?: return
        val preview = object : OcrPreviewImageView(context) {
            // The marker sees each touch first. The image view handles a touch only when the
            // detector returns false.
            override fun onTouchEvent(event: MotionEvent): Boolean {
                return rectMarker.gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
            }

            override fun onDraw(canvas: Canvas) {
                super.onDraw(canvas)
                rectMarker.drawer.draw(canvas)
            }
        }
        preview.setImageBitmap(bitmap)

        // The mark layout needs the drawable's intrinsic size to map image pixels onto the view.
        // With a null bitmap there is no drawable, and this path would fail.
        if (showMark) {
            showMarkLayout(preview.drawable.intrinsicWidth, preview.drawable.intrinsicHeight)
        } else {
            showOpenEdit(false)
        }

        // The old preview is removed before the new one is added at index 0. The rest of the code
        // reads child 0 as the preview.
        clearPreviewImage()

        requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).addView(preview, 0)
    }

    /**
     * Maps image coordinates onto the container with a centred fit and feeds the scanned
     * rectangles to the marker. For example, a 1000×2000 image in a 1080×1920 container scales by
     * min(1.08, 0.96)=0.96 to 960×1920 and shifts 60 px right.
     */
    private fun showMarkLayout(srcW: Int, srcH: Int) {
        rectMarker.gestureDetector.setEnable(true)
        rectMarker.openEditMode = false

        val viewW = requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).width
        val viewH = requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).height
        val imageMatrix = android.graphics.Matrix()
        val srcRect = RectF(0f, 0f, srcW.toFloat(), srcH.toFloat())
        val dstRect = RectF(0f, 0f, viewW.toFloat(), viewH.toFloat())

        imageMatrix.setRectToRect(srcRect, dstRect, android.graphics.Matrix.ScaleToFit.CENTER)
        rectMarker.updateMatrix(imageMatrix, dstRect, srcRect)

        // Rectangles arrive in image pixels. The matrix given to the marker above converts them
        // for drawing and hit testing.
        preProcessResult?.scanData?.rectangularList?.forEach {
            rectMarker.addRectUnit(it.isMarked, it.l.toFloat(), it.t.toFloat(), it.r.toFloat(), it.b.toFloat())
        }

        // Shows the edit entry, whose click runs ShowMarkLayoutAction.
        showOpenEdit(true, ShowMarkLayoutAction(this))
    }

    /**
     * Leaves rectangle edit mode and hides the edit buttons and title. Back press calls this
     * before it offers the close dialog.
     */
    internal fun closeEditing() {
        requireView().findViewById<FrameLayout>(R.id.ocr_jk_edit_rl_buttons).visibility = View.GONE
        showEditingTitle(false)
        rectMarker.openEditMode = false
    }

    /**
     * Stops the scan animation and detaches the bitmap before removing the preview. This makes it
     * safe for recyclePreview to recycle that bitmap right after.
     */
    private fun clearPreviewImage() {
        val container = requireView().findViewById<FrameLayout?>(R.id.ocr_jk_instruction_preview_container)
            ?.takeIf { it.childCount != 0 }
        (container?.getChildAt(0)
            ?.let { it as? OcrPreviewImageView })
            ?.apply {
                stopScan()
                setImageBitmap(null)

                requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_container).removeView(this)
            }
    }

    /**
     * The order matters: the view must stop using the bitmap before recycle() runs.
     */
    private fun recyclePreview() {
        clearPreviewImage()
        mPreviewBitmap?.recycle()
        mPreviewBitmap = null
    }

    /**
     * Handles back presses by state and returns true in every case, so the host does not act on
     * the press itself. In TAKE_PIC the press is ignored.
     */
    override fun onClosePressed(): Boolean {
        when (mCurrentState) {
            STATE_TAKE_PIC -> return true
            STATE_PREVIEW -> {
                runOnUiThreadWithCameraHost(CloseBackAction1)
                return true
            }

            STATE_CONFIRM_TAKE_PIC -> {
                // While the scan is still running, back leaves through CloseBackAction2 instead of
                // asking for confirmation.
                if (isErrorPointScanning) {
                    runOnUiThreadWithCameraHost(CloseBackAction2)
                    return true
                }

                // 调整范围页和编辑页
                val viewEdit = requireView().findViewById<FrameLayout>(R.id.ocr_jk_edit_rl_buttons)
                // An open edit panel is closed first. The next back press then reaches the confirm
                // dialog.
                if (viewEdit.visibility == View.VISIBLE) {
                    closeEditing()
                    return true
                }

                showCloseDialog("还未完成内容的诊断，确定放弃并退出？")
            }

            // 正在为你智能诊断,确认放弃
            STATE_COMMITTED -> showCloseDialog("正在为你智能诊断，确认放弃并退出吗？")

            STATE_SCANNED -> runOnUiThreadWithCameraHost(CloseBackAction3)
            else -> runOnUiThreadWithCameraHost(CloseBackAction4)
        }

        return true
    }

    /**
     * Clears the first-frame flag so the next preview frame builds a fresh recognizer.
     */
    private fun startCamera() {
        firstCameraPreviewFrameShowed = false

        startCameraFullScreen()
    }

    /**
     * Only a live preview can be paused; pausing resets and goes to DEFAULT, and
     * onAllowRecoverCamera accepts only DEFAULT, so only a paused or blank page restarts.
     */
    override fun onAllowPauseCamera(): Boolean {
        return mCurrentState == STATE_PREVIEW
    }

    override fun onPauseCamera() {
        reset()
        changeState(STATE_DEFAULT)
    }

    override fun onAllowRecoverCamera(): Boolean {
        return mCurrentState == STATE_DEFAULT
    }

    override fun onRecoverCamera() {
        changeState(STATE_PREVIEW)

    }

    /**
     * Title clicks are allowed only during live preview.
     */
    override fun onAllowClickTitle(): Boolean {
        return mCurrentState == STATE_PREVIEW
    }

    /**
     * Launches ScanTask and records its sequence number while holding lock, and returns it. When
     * launchTask returns null, scanSeq becomes null too.
     */
    private fun startScan(bitmap: Bitmap, onResult: (scanResponse: Result) -> Unit): Int? {
        // The task (ScanTask) goes on only while its seq is the page's scanSeq, so both are set
        // under the lock, which the task takes before its first check.
        val seq = Ref.ObjectRef<Int>()
        synchronized(lock) {
            seq.element = launchTask(ScanTask(this, seq, onResult, bitmap))
            scanSeq = seq.element
        }
        return seq.element
    }

    /**
     * Blocks the worker thread until one of the two callbacks fills in the result. wait() releases
     * the lock, so the callbacks can take it and call notifyAll(). Without a callback (cancelled by
     * reset, or a code the bridge keeps to itself) the wait ends at reset or after
     * ANSWER_TIMEOUT_MS. A failure with no code or message falls back to FAIL_NET_CODE and
     * FAIL_NET_MSG.
     */
    internal fun scanFromNet(result: Result) {
        // The whole request runs under lock. A callback on another thread blocks until
        // awaitWhile's wait releases the lock. A callback that runs at once on this thread gets
        // back in, because monitors are reentrant.
        synchronized(lock) {
            var answered = false
            // A change in resets after this point shows that reset ran during the request. The
            // wait then ends, and the Result becomes a cancel instead of a network failure.
            val resetsAtStart = resets
            OcrScanHttp.scanJKInstruction(result.imageUrl ?: "", jkInstructSubject, scanHttpCancel, {
                synchronized(lock) {
                    answered = true
                    result.scanData = it
                    lock.notifyAll()
                }
            }, { errMsg, errNum ->
                synchronized(lock) {
                    answered = true
                    result.code = errNum ?: Result.FAIL_NET_CODE
                    result.errMsg = errMsg ?: Result.FAIL_NET_MSG
                    lock.notifyAll()
                }
            })

            // Waits at most ANSWER_TIMEOUT_MS (60000 ms) while neither callback has answered and
            // no reset has happened.
            lock.awaitWhile(Result.ANSWER_TIMEOUT_MS) { !answered && resets == resetsAtStart }
            // With no answer, an unchanged reset count means the time ran out, which is recorded
            // as netFail. A changed count means reset ran, which is recorded as cancel.
            if (!answered) {
                if (resets == resetsAtStart) result.netFail() else result.cancel()
            }
        }
    }

    /**
     * Blocks the worker thread the same way as scanFromNet until the uploader reports back
     * (UploadListener): the temporary file is deleted on success, and the result gets the URL, or
     * fails, or is cancelled.
     */
    internal fun uploadBitmap(result: Result) {
        synchronized(lock) {
            // Requires preProcessing to have succeeded first. That step sets both the path and
            // saveBitmapFile, and the !! throws if either is missing.
            val bitmapFileAbsolutePath = result.bitmapFileAbsolutePath!!
            val saveBitmapFile = this.saveBitmapFile!!
            val resetsAtStart = resets
            // code -1 marks the upload as not answered yet
            result.code = -1
            // UploadListener gets the temp file, this fragment and the Result. The code that
            // reports back and wakes this wait is in that class.
            newUploader().uploadFile(bitmapFileAbsolutePath, UploadListener(saveBitmapFile, this, result))

            // Waits until the listener replaces the -1 sentinel in result.code, reset runs, or
            // 60000 ms pass.
            lock.awaitWhile(Result.ANSWER_TIMEOUT_MS) { result.code == -1 && resets == resetsAtStart }
            if (result.code == -1) {
                if (resets == resetsAtStart) result.netFail() else result.cancel()
            }
        }
    }

    private var jkInstructName: String? = null

    private var jkInstructSubject: List<OcrJkInterventionInstructionListResp.Subject>? = null

    /**
     * Stores the instruction chosen elsewhere. Every parameter defaults to null, so a call with no
     * arguments clears all three.
     */
    fun onJKInstructionChanged(
        jkInstructName: String? = null,
        jkInstructId: Long? = null,
        jkInstructSubject: List<OcrJkInterventionInstructionListResp.Subject>? = null,
    ) {
        this.jkInstructName = jkInstructName
        this.jkInstructId = jkInstructId
        this.jkInstructSubject = jkInstructSubject

    }

    internal var jkInstructId: Long? = null

    /**
     * Sends the scan data, instruction id and marked rectangles. It turns a null success body into
     * onFail(null, null), which commit shows as the network message.
     */
    private fun commitReal(
        result: Result,
        onSuccess: (OcrJKInstructionSubmitInfo.Data) -> Unit,
        onFail: (String?, Int?) -> Unit
    ) {
        OcrSubmitHttp.submitJKInstruction(
            result.scanData,
            jkInstructId,
            rectMarker.getMarkedRectList(),
            submitHttpCancel,
            { data ->
                if (data == null) {
                    onFail.invoke(null, null)
                } else {
                    onSuccess.invoke(data)
                }
            },
            { errMsg, errNum ->
                val errMsgReal = if (errMsg == null && errNum == -10213) {
                    "单次最多支持识别20道题"
                } else {
                    // A fixed message replaces the error message only when errMsg is null and
                    // errNum is -10213; otherwise the server's message passes through, possibly
                    // null.
                    errMsg
                }

                onFail.invoke(errMsgReal, errNum)
            })
    }

    /**
     * Runs the border pretreatment on the bitmap and saves the result as a timestamped JPEG in the
     * cache. The Result gets the new bitmap and the file path. A null input, any code other than
     * 17, no cache file, or any exception marks the Result as preProcessingFail.
     */
    internal fun preProcessing(bitmap: Bitmap?, result: Result) {
        if (bitmap == null) {
            result.preProcessingFail()
            return
        }

        try {
            val bitmapDetectorResult = BitmapDetector.getInstance()
                    .bitmapPretreatment("ALBUM", bitmap, false)

            val aCode = bitmapDetectorResult.code

            if (aCode != 17) {
                result.preProcessingFail()
                return
            }

            val newBitmap = bitmapDetectorResult.bitmap

            // The millisecond timestamp in the name separates files from different shots. reset
            // deletes only the last file recorded in saveBitmapFile.
            val file = getCacheFile("temp_${System.currentTimeMillis()}.jpg") ?: run {
                result.preProcessingFail()
                return
            }

            val path = file.absolutePath

            BitmapUtils.saveBitmapAtPath(context, bitmapDetectorResult.bitmap, path)

            // isSuccess also needs bitmap and path, so the Result counts as successful only after
            // both are set below.
            result.success()
            result.bitmap = newBitmap
            result.bitmapFileAbsolutePath = path

            // Recording the file lets reset and UploadListener delete it later.
            saveBitmapFile = File(path)
        } catch (e: Exception) {
            e.printStackTrace()
            result.preProcessingFail()
        }
    }

    /**
     * Holds the temp JPEG from preProcessing, which uploadBitmap requires to be non-null.
     */
    private var saveBitmapFile: File? = null

    /**
     * Shows or hides the edit entry. A null block clears its click listener, so a hidden entry
     * holds no stale action.
     */
    private fun showOpenEdit(showOpen: Boolean, whenOpenBlock: (() -> Unit)? = null) {
        requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_open_edit_container).visibility = if (showOpen) View.VISIBLE else View.GONE

        if (whenOpenBlock == null) {
            requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_open_edit_container).setOnClickListener(null)
        } else {
            requireView().findViewById<FrameLayout>(R.id.ocr_jk_instruction_preview_open_edit_container).setOnClickListener(View.OnClickListener { whenOpenBlock() })
        }
    }

    /**
     * Are the instruction id and photo id recorded when a close or retry dialog opens.
     * createCancelListener compares them to decide whether a result may be shown.
     */
    internal var waitShowResultJkInstructId: Long? = null
    internal var waitShowResultJkInstructPid: Long? = null

    override fun getTitle(): String {
        return "教空指令"
    }

    override fun supportReuseCamera(): Boolean {
        return true
    }

    /**
     * Returns true while no instruction has been chosen.
     */
    override fun onInterceptHideEntryAction(): Boolean {
        return jkInstructId == null
    }

    /**
     * Carries one scan through its worker steps. code 0 means no failure so far; any other code
     * names the failure kind, and errMsg holds the message to show.
     */
    data class Result(var code: Int = 0, var errMsg: String? = null) {


        /**
         * Success needs code 0 and also the processed bitmap and its saved path. A Result that
         * only had success() called on it is not yet successful.
         */
        val isSuccess: Boolean
            get() = this.code == 0 && this.bitmap != null && bitmapFileAbsolutePath != null

        fun success(): Result {
            this.code = 0
            return this
        }

        fun preProcessingFail(): Result {
            this.code = FAIL_SCAN_CODE
            this.errMsg = FAIL_SCAN_MSG
            return this
        }

        /**
         * Clears errMsg, so onScanResult's toast is skipped for a cancel; it checks CANCEL_CODE
         * before showing anything.
         */
        fun cancel(): Result {
            this.code = CANCEL_CODE
            this.errMsg = null
            return this
        }

        fun netFail(): Result {
            this.code = FAIL_NET_CODE
            this.errMsg = FAIL_NET_MSG
            return this
        }

        /**
         * Uses the network failure code but a different message, so a caller that checks only the
         * code handles it like a network failure.
         */
        fun imageFail(): Result {
            this.code = FAIL_NET_CODE
            this.errMsg = FAIL_IMAGE_MSG
            return this
        }


        /**
         * The scan's sequence number, not set in the code shown.
         */
        var seq: Int? = null

        var bitmap: Bitmap? = null
        var bitmapFileAbsolutePath: String? = null

        var imageUrl: String? = null
        var scanData: OcrJKInstructionScanInfo.Data? = null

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

    }

    /**
     * UPDATE means a result arrived while the close dialog was showing and must be applied when it
     * is cancelled.
     */
    private enum class ResultState {
        WAIT,
        UPDATE
    }


    /**
     * The STATE_ values are the values of mCurrentState, and no other values are assigned to it.
     * The order in which they are used is listed in the overview.
     */
    companion object {
        private const val STATE_DEFAULT = 0
        private const val STATE_PREVIEW = 1
        private const val STATE_TAKE_PIC = 2
        private const val STATE_CONFIRM_TAKE_PIC = 3
        private const val STATE_COMMITTED = 4
        private const val STATE_SCANNED = 5
        private const val SEQ_START = -1
        /**
         * Seconds the committed page waits before showing the result card if no result event has
         * arrived.
         */
        private const val RESULT_TIME_SECOND = 10
    }

}
