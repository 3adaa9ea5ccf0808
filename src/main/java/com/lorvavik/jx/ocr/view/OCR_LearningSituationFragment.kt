/*
 * Drives a camera page that photographs a question, checks the photo on the device, uploads it and
 * submits it with a chosen subject as a task. One integer state, set through changeState, decides
 * which views are shown and whether the camera runs, and the pause, recover and back-key hooks
 * read that same state. While the camera runs, preview frames go to FrameImageRecognizer, whose
 * corner points are passed to OcrMultiBoxTracker and drawn on the overlay. After a capture,
 * startScan runs preprocessing, upload and the subject lookup in turn, each writing into one
 * Result that onScanResult turns into the preview UI or an error; reset clears all of it between
 * sessions.
 */
package com.lorvavik.jx.ocr.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.hardware.Camera
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lorvavik.borderdetection.BitmapDetector
import com.lorvavik.borderdetection.FrameImageRecognizer
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.log.OkayLog
import com.lorvavik.jx.lib.pickerview.OptionsPickerView
import com.lorvavik.jx.lib.widget.dialog.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.lib.widget.dialog.okayDialog
import com.lorvavik.jx.lib.widget.screen.adaptPxUI
import com.lorvavik.jx.lib.widget.skin.OKTextView
import com.lorvavik.jx.lib.widget.skin.SkinResource
import com.lorvavik.jx.module.base.commonLogic.OKLogout
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.manger.GetSubjectListPresenter
import com.lorvavik.jx.ocr.manger.SubjectInfo
import com.lorvavik.jx.ocr.model.bean.OCR_SubjectListResponse.Subject
import com.lorvavik.jx.ocr.uploader.UpLoader
import com.lorvavik.jx.ocr.widget.OcrMultiBoxTracker
import com.lorvavik.jx.ocr.widget.OCR_LearningSituationShadeLayout
import com.lorvavik.jx.ocr.widget.OcrOverlayView
import com.lorvavik.jx.ocr.work.Task
import com.lorvavik.paddle.TextDetector
import com.lorvavik.sdk.smartstorage.callback.UploadCallback
import com.lorvavik.sdk.smartstorage.model.OSSCResult
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraProperties
import com.wonderkiln.camerakit.CameraView
import com.wonderkiln.camerakit.Size

import java.io.File

import org.opencv.utils.BitmapUtils

class OCR_LearningSituationFragment : OCR_BaseCameraFragment() {

    /**
     * Saved by onCameraOpen because onCameraFirstPreviewFrame reads the preview size and
     * orientation from it; until then the first-frame setup returns early.
     */
    private var cameraView: CameraView? = null

    /**
     * Cleared by startCamera and onReuseCameraWhenSwitchPager, so the first preview frame of each
     * camera session builds a new recognizer and sets up the overlay again.
     */
    private var firstCameraPreviewFrameShowed = false

    /**
     * Holds one of the companion state constants. It is written at the start of changeState,
     * before that state's UI runs, and onReuseCameraWhenSwitchPager writes it directly.
     */
    private var mCurrentState = UI_STATE_NONE

    private var mSubjectPickerView: OptionsPickerView<*>? = null
    /**
     * Index of the subject confirmed in the picker; -1 means none was chosen yet, and
     * showSubjectPickerView then preselects the first row.
     */
    private var mSubjectIndex = -1

    /**
     * Filled only from a completed scan: the URL comes from the upload and the subject id and name
     * come from the scan or the picker. commit needs all three.
     */
    private var mImageUrl: String? = null
    private var mSelectedSubjectId: String? = null
    private var mSelectedSubjectName: String? = null

    /**
     * Raw captured photo. It is kept only until showPreview takes it over and clears this field.
     */
    private var mTakePictureBitmap: Bitmap? = null
    /**
     * Bitmap currently shown in the preview container. It is recycled when it is replaced or on
     * reset, so no other code should keep drawing it.
     */
    private var mPreviewBitmap: Bitmap? = null


    private var frameImageRecognizer: FrameImageRecognizer? = null
    private var multiBoxTracker: OcrMultiBoxTracker? = null
    /**
     * Created in initView, so initView must run before any scan or commit.
     */
    private lateinit var getSubjectListPresenter: GetSubjectListPresenter


    companion object {
        /**
         * Passed as both the width and the height limit to startCameraFullScreen.
         */
        const val MAX_CAPTURE_SIZE = 3328

        // 0:无状态：权限不足、未获取焦点
        const val UI_STATE_NONE = 0

        // 1:相机状态：拍照中
        const val UI_STATE_CAMERA = 1

        // 2:相机状态：正在拍照
        const val STATE_TAKE_WAIT = 2

        // 3:图片预览状态
        const val UI_STATE_PREVIEW = 3

        // 4:提交成功
        const val UI_STATE_SUBMIT_SUCCESS = 4
    }

    override fun getTitle(): String {
        return "随手拍"
    }

    override fun getContentViewLayoutId(): Int = R.layout.ocr_fragment_learning_situation

    /**
     * initView has to come before changeState, because the camera and scan paths use the tracker
     * and the presenter it creates. When a camera that can be reused is already started,
     * onReuseCameraWhenSwitchPager restores the UI instead.
     */
    override fun onFirstShowedLazyLoadForViewPager() {
        // 第一次显示时进行初始化
        initView()
        initListener()
        if (!supportReuseCamera() || !isCameraStarted()) {
            //界面默认可见
            view?.visibility = VISIBLE
            changeState(UI_STATE_CAMERA)
        }
    }

    override fun onVisibleChangedForViewPager(isVisible: Boolean) {
        if (isVisible) {
            if (!supportReuseCamera() || !isCameraStarted()) {
                //显示界面并设置状态
                view?.visibility = VISIBLE
                changeState(UI_STATE_CAMERA)
            }
        } else {
            // Leaving the page drops the selection, the preview bitmap and frame detection, so a
            // later return starts from a fresh capture.
            reset()
        }
    }

    /**
     * changeState(UI_STATE_NONE) first hides every view. The state is then set to camera by hand
     * because changeState(UI_STATE_CAMERA) would start the camera again, and the running camera is
     * being reused.
     */
    override fun onReuseCameraWhenSwitchPager(cameraView: CameraView) {
        // reset 回初始状态
        changeState(UI_STATE_NONE)

        // 还原为拍照状态
        mCurrentState = UI_STATE_CAMERA

        // 直接显示布局
        view?.visibility = VISIBLE
        // 这里没有`changeState()`,所以需要手动调用
        // 重新恢复多框逻辑
        firstCameraPreviewFrameShowed = false
        // 重新调整遮罩和覆盖层的位置
        onCameraViewLayout(cameraView)
        // 重新执行相机打开后的界面设置
        onCameraOpen(cameraView)
    }

    override fun onDestroyView() {
        // reset runs before super because recyclePreview reaches the preview container through
        // requireView, which needs the view to still exist.
        reset()
        super.onDestroyView()
    }

    /**
     * Gives the shade and the tracking overlay the same layout params and position as the camera
     * view, so points computed in preview coordinates land over the live image.
     */
    override fun onCameraViewLayout(cameraView: CameraView) {
        val x = cameraView.x
        val y = cameraView.y
        val params =
            FrameLayout.LayoutParams(cameraView.layoutParams)
        /**
         * 设置遮罩层的Layout位置和[CameraView]一样
         */
        params.gravity = Gravity.START or Gravity.TOP
        requireView().findViewById<OCR_LearningSituationShadeLayout>(R.id.ocr_learning_situation_shade).let {
            it.layoutParams = params
            it.x = x
            it.y = y
        }
        requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).let {
            it.layoutParams = params
            it.x = x
            it.y = y
        }
    }

    override fun onCameraOpen(cameraView: CameraView) {
        /**
         * [onCameraFirstPreviewFrame()]需要用到，所以需要保存[CameraView]对象
         */
        this.cameraView = cameraView
        // Tapping the title opens the subject picker. Right after a reset the picker is null, so
        // the tap does nothing until a scan builds one.
        cameraBottomButtonsContainerVisibility(true)
        updateCenterTitleView(false, "") {
            showSubjectPickerView()
        }
        requireView().findViewById<ConstraintLayout>(R.id.ocr_learning_situation_rl_preview_bottom_buttons).visibility =
            GONE
        requireView().findViewById<FrameLayout>(R.id.ocr_learning_situation_preview_container).visibility = GONE
        requireView().findViewById<TextView>(R.id.ocr_learning_situation_tv_tip).visibility = VISIBLE
        requireView().findViewById<OCR_LearningSituationShadeLayout>(R.id.ocr_learning_situation_shade).visibility =
            VISIBLE
    }

    override fun onUpdateCameraPreviewFrameDataAfterOpened(
        data: ByteArray,
        camera: Camera
    ): Boolean {
        // Always returns true once the base call has run; returning early when detached skips any
        // detection work.
        super.onUpdateCameraPreviewFrameDataAfterOpened(data, camera)
        if (isDetached) {
            // fragment已分离，不再处理预览帧
            return true
        }

        if (!firstCameraPreviewFrameShowed) {
            onCameraFirstPreviewFrame(camera)
        }
        // Set after the first-frame check, so setup runs once per session even if it returned
        // early for lack of cameraView.
        firstCameraPreviewFrameShowed = true
        frameImageRecognizer?.let {
                //视频流给opencv推图片
                try {
                    // Exceptions thrown by detection are printed and swallowed, so one bad frame
                    // does not stop the preview loop.
                    it.startDetection(data, camera)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        return true
    }

    /**
     * [onCameraFirstPreviewFrame]表示相机第一帧预览数据
     */
    private fun onCameraFirstPreviewFrame(camera: Camera) {

        /**
         * [CameraProperties]：相机的属性
         * [previewSize]：相机预览尺寸
         * [orientation]：旋转角度
         */
        val cameraProperties: CameraProperties = cameraView?.cameraProperties ?: return
        val previewSize: Size = cameraProperties.previewSize
        val orientation: Int = cameraProperties.orientation

        // A new recognizer is built on every session's first frame, using the current preview
        // width, height and orientation. The tracker gets the same values so it can map the
        // detected points onto the overlay.
        frameImageRecognizer = FrameImageRecognizer(context)
        frameImageRecognizer?.initDetector(previewSize.width, previewSize.height, orientation)

        multiBoxTracker?.setFrameConfiguration(previewSize.width, previewSize.height, orientation)
        //让opencv 检测
        frameImageRecognizer?.setFrameDetectionListener(object : FrameImageRecognizer.FrameDetectionListener {
            override fun detectionCoordinates(points: Array<Point>) {
                //检测出 识别到的点集合，并通过OverlayView绘制出识别区域
                multiBoxTracker?.updatePoint(points)
                // postInvalidate is used because the listener may be called off the UI thread; it
                // only schedules a redraw of the overlay.
                requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay)?.postInvalidate()
            }
        })

        requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).apply {
            addCallback(object : OcrOverlayView.DrawCallback{
                override fun drawCallback(canvas: Canvas) {
                    // The quadrilateral is drawn only in camera state, so the outline disappears
                    // as soon as a capture moves the page to another state.
                    if (mCurrentState == UI_STATE_CAMERA) {
                        multiBoxTracker?.drawQuadrilateral(canvas)
                    }
                }
            })
        }

        // 清除并显示覆盖层
        runOnUiThreadWithCameraHost {
            multiBoxTracker?.clear()
            findViewById<OcrOverlayView>(R.id.tracking_overlay).visibility = VISIBLE
            findViewById<OcrOverlayView>(R.id.tracking_overlay).invalidate()
        }
    }

    /**
     * Clears the selection and URL, recycles the preview and detaches the detection listener. It
     * does not change the views or the camera; callers follow it with changeState when the UI must
     * change too.
     */
    override fun reset() {
        // reset 回初始状态
        mCurrentState = UI_STATE_NONE
        // Dropping the picker makes showSubjectPickerView and the back-key checks do nothing until
        // a new scan builds another one.
        mSubjectPickerView = null
        //reset时，重置索引
        mSubjectIndex = -1

        mSelectedSubjectId = null
        mImageUrl = null
        mSelectedSubjectName = null

        recyclePreview()

        frameImageRecognizer?.cancelDetection()
        frameImageRecognizer?.setFrameDetectionListener(null)

        System.gc()
        System.runFinalization()
    }

    private fun initView() {
        getSubjectListPresenter = GetSubjectListPresenter()
        requireView().findViewById<ConstraintLayout>(R.id.ocr_learning_situation_root).adaptPxUI {
            false
        }
        multiBoxTracker = OcrMultiBoxTracker(context)
    }

    private fun initListener() {
        requireView().findViewById<OKTextView>(R.id.ocr_learning_situation_commit).setOnClickListener {
            commit()
        }
        requireView().findViewById<TextView>(R.id.ocr_learning_situation_btn_retry).setOnClickListener {
            retryTakePicture(true)
        }
    }

    /**
     * With showDialog true it only asks for confirmation, and the right button calls back in with
     * false. With false it resets and goes through the none state before the camera state, so
     * every view is hidden before the camera restarts.
     */
    private fun retryTakePicture(showDialog: Boolean = false) {
        if (showDialog) {
            // 显示弹窗
            runOnUiThreadWithCameraHost {
                okayDialog.showContentDoubleButtonDialog(OkayDoubleButtonDialogInfo(this).apply {
                    setOnLeftClick {
                        it.dismiss()
                    }
                    setOnRightClick {
                        retryTakePicture()
                        it.dismiss()
                    }
                    content = "你确定放弃并清空当前所有内容吗？"
                    buttonTextLeft = "取消"
                    buttonTextRight = "确定"
                    cancelAble = false
                })
            }
        } else {
            // 重置后重新进入拍照状态
            reset()
            changeState(UI_STATE_NONE)
            changeState(UI_STATE_CAMERA)
        }
    }

    override fun onResume() {
        // After a successful submit the detail page was opened, so coming back starts a fresh
        // capture instead of showing the old preview.
        if (mCurrentState == UI_STATE_SUBMIT_SUCCESS) {
            retryTakePicture()
        }

        super.onResume()
    }

    private fun commit() {
        //只能在预览图的时候才提交
        if (mCurrentState != UI_STATE_PREVIEW) return

        val imageUrl = mImageUrl
        val selectedSubjectId = mSelectedSubjectId
        val selectedSubjectName = mSelectedSubjectName
        // If any of the three values is missing the scan is incomplete, so the page resets to the
        // camera instead of sending a partial task.
        if (imageUrl == null || selectedSubjectId == null || selectedSubjectName == null) {
            //当数据有差异的时候：重试一次
            retryTakePicture()
            return
        }
        showLoading()
        getSubjectListPresenter.submitTask(imageUrl, selectedSubjectId, selectedSubjectName, {
            dismissLoading()
            val taskId: String? = it?.task_id
            changeState(UI_STATE_SUBMIT_SUCCESS)
            // 设置这次提交的任务id
            ActRouteUtil.launchOkayActivity(
                this.context,
                OkayActivityRoute.MagicAnalysisDetailActivity
            ) {
                // A task id that is missing is passed on as -1.
                it.putExtra("task_id", taskId?.toLong() ?: -1L)
                it.putExtra("pic_url", imageUrl)
                it.putExtra("from", 0)
            }

        }, { description: String?, code: Int? ->
            dismissLoading()
            // The server's code and message are shown only when both are present; otherwise a
            // generic network message with code -1 is shown.
            if (code != null && description != null) {
                toast(code, description)
            } else {
                toast(-1, "网络不给力")
            }
        })
    }

    override fun onAllowTakePicture(): Boolean {
        // STATE_TAKE_WAIT has no branch in changeState, so this only records the state. While it
        // holds, onAllowPauseCamera returns false and onBackPressed returns false.
        changeState(STATE_TAKE_WAIT)
        return true
    }

    override fun onTakePicture(image: CameraKitImage) {
        // debug
        val layoutWidth = getCameraViewWidth()
        val layoutHeight = getCameraViewHeight()
        Log.e(TAG, "CameraView-> width:$layoutWidth, height:$layoutHeight")

        val bitmap: Bitmap = image.bitmap
        Log.e(
            TAG,
            "bitmap-> width:" + bitmap.width + " height:" + bitmap.height
                    + " size:" + bitmap.byteCount / 1024f / 1024 + "M"
        )

        // Stored so previewUI, run by changeState(UI_STATE_PREVIEW) below, shows the raw photo at
        // once, before the processed image replaces it.
        mTakePictureBitmap = bitmap

        runOnUiThreadWithCameraHost {
            this.showLoading()
            this@OCR_LearningSituationFragment.changeState(UI_STATE_PREVIEW)
        }

        // The scan runs in a Task. Its result is handled on the UI thread with the camera host as
        // the activity the subject picker is built on, and loading is dismissed there on every
        // outcome.
        startScan(bitmap) {
            runOnUiThreadWithCameraHost {
                // 此步是作业扫码识别
                onScanResult(it, this)
                this.dismissLoading()
            }
        }
    }

    /**
     * For example, changeState(UI_STATE_CAMERA) when cameraCanOpen is false calls
     * changeState(UI_STATE_NONE), which leaves the state at none with every view hidden.
     */
    fun changeState(state: Int) {
        mCurrentState = state
        when (state) {
            UI_STATE_NONE -> noneUI()
            UI_STATE_CAMERA -> {
                withCameraHost {
                    if (cameraCanOpen)
                        this@OCR_LearningSituationFragment.startCamera()
                    else
                        this@OCR_LearningSituationFragment.changeState(UI_STATE_NONE)
                }
            }
            UI_STATE_PREVIEW -> previewUI()
            UI_STATE_SUBMIT_SUCCESS -> submitSuccessUI()
        }
    }

    private fun noneUI() {
        updateCenterTitleView(false, "")
        requireView().findViewById<FrameLayout>(R.id.ocr_learning_situation_preview_container).visibility = GONE
        requireView().findViewById<ConstraintLayout>(R.id.ocr_learning_situation_rl_preview_bottom_buttons).visibility =
            GONE
        requireView().findViewById<TextView>(R.id.ocr_learning_situation_tv_tip).visibility = GONE
        requireView().findViewById<OCR_LearningSituationShadeLayout>(R.id.ocr_learning_situation_shade).visibility =
            GONE
        //隐藏点集覆盖层
        requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).visibility = GONE
        requireView().findViewById<FrameLayout>(R.id.ocr_learning_situation_preview_container).visibility = GONE
    }

    /**
     * Detection is stopped and its listener removed before the camera stops, so no late frame
     * updates the tracker once the preview is shown.
     */
    private fun previewUI() {
        // 停检测
        frameImageRecognizer?.cancelDetection()
        frameImageRecognizer?.setFrameDetectionListener(null)
        cameraBottomButtonsContainerVisibility(false)
        // 停止预览CameraView
        stopCamera()
        // 预览状态下隐藏tip和遮罩
        requireView().findViewById<OCR_LearningSituationShadeLayout>(R.id.ocr_learning_situation_shade).visibility =
            GONE
        requireView().findViewById<TextView>(R.id.ocr_learning_situation_tv_tip).visibility = GONE
        requireView().findViewById<OcrOverlayView>(R.id.tracking_overlay).visibility = GONE
        requireView().findViewById<FrameLayout>(R.id.ocr_learning_situation_preview_container).visibility = VISIBLE
        // This displays the raw capture. showPreview clears mTakePictureBitmap, so the field no
        // longer holds a reference to the photo.
        showPreview(mTakePictureBitmap)
    }

    /**
     * 作业扫码 -- 识别后UI处理
     */
    fun onScanResult(code: Result, activity: OCR_CameraActivity) {
        // isSuccess needs code 0 plus a bitmap and a saved file path. On this path subjectList was
        // set by scanFromService, which is the only step that reports success after the upload.
        if (code.isSuccess) {
            mImageUrl = code.picUrl
            val subjectList: ArrayList<Subject> = code.subjectList!!
            // A single subject is chosen automatically. With two or more, the title reads as
            // unselected until the picker is confirmed, and commit keeps failing over to
            // retryTakePicture until then.
            if (subjectList.size == 1) {
                val subject: Subject = subjectList[0]
                mSelectedSubjectId = subject.subject_id
                mSelectedSubjectName = subject.subject_name
                updateCenterTitleView(false, mSelectedSubjectName)
            } else {
                // Default text，表示未选择过
                updateCenterTitleView(true, "请选择学科")
                buildSubjectPickerView(activity, subjectList)
                showSubjectPickerView()
            }
            requireView().findViewById<ConstraintLayout>(R.id.ocr_learning_situation_rl_preview_bottom_buttons).visibility = VISIBLE
        } else {
            // 提示错误信息
            when (code.code) {
                //对应手机账号登录
                70004,
                240004 -> OKLogout.handleAccountDisplacement(code.errMsg)
                //token 过期
                70005,
                240002 -> OKLogout.handleTokenInvalid(code.errMsg)
                else -> {
                    // Any other failure, including the local codes in Result, resets to the camera
                    // before the message is shown.
                    retryTakePicture()
                    toast(code.code, code.errMsg ?: "")
                }
            }
        }
    }

    fun showPreview(bitmap: Bitmap?) {
        mTakePictureBitmap = null
        // Passing the bitmap already on screen does nothing. Otherwise the old preview is removed
        // and recycled before the new one is shown, so the raw capture is recycled once the
        // processed bitmap replaces it.
        if (mPreviewBitmap == bitmap) return
        recyclePreview()
        mPreviewBitmap = bitmap
        ImageView(context).let {
            it.scaleType = ImageView.ScaleType.FIT_CENTER
            it.setImageBitmap(bitmap)
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER).apply {
                // Added at index 0 because removePreviewImage only looks at the first child.
                requireView().findViewById<FrameLayout>(R.id.ocr_learning_situation_preview_container).addView(it, 0)
            }
        }
    }

    private fun removePreviewImage() {
        // Only a first child that is an ImageView is removed; other children of the container
        // stay.
        if (requireView().findViewById<FrameLayout>(R.id.ocr_learning_situation_preview_container).childCount > 0) {
            val imageView = requireView().findViewById<FrameLayout>(R.id.ocr_learning_situation_preview_container)
                .getChildAt(0).takeIf { it is ImageView }
            if (imageView != null) {
                (imageView as ImageView).setImageBitmap(null)
                requireView().findViewById<FrameLayout>(R.id.ocr_learning_situation_preview_container)
                    .removeView(imageView)
            }
        }
    }

    private fun recyclePreview() {
        // The image view is detached and cleared before the bitmap is recycled, so no view draws a
        // recycled bitmap.
        removePreviewImage()
        mPreviewBitmap?.recycle()
        mPreviewBitmap = null
    }

    private fun showSubjectPickerView() {
        mSubjectPickerView?.apply {
            //默认选中第一个
            if (mSubjectIndex == -1 && mSubjectPickerView != null) {
                mSubjectPickerView?.setSelectOptions(0)
            }
            mSubjectPickerView?.show()
        }
    }

    //从接口获取可查询的学科列表
    fun scanFromService(code: Result, getCode: (Result) -> Unit) {
        // An empty or missing list counts as a scan failure. Either way getCode is called with the
        // same Result, whose picUrl and bitmap stay set.
        val successCallback: (onSuccess: SubjectInfo.Data?) -> Unit = {
            val subjects: ArrayList<Subject>? = it?.subject_list
            if (subjects == null || subjects.isEmpty()) {
                code.scanFail()
            } else {
                code.success()
                code.subjectList = subjects
            }
            getCode(code)
        }
        val failCallback: (onFailure: String?, code: Int?) -> Unit = { description: String?, code1: Int? ->
            //获取学科失败，进入重试状态
            code.scanFail()
            getCode(code)
        }
        // picUrl is set by a successful upload, which is the only path that calls this.
        getSubjectListPresenter.getSubjectList(code.picUrl!!, successCallback, failCallback)
    }

    private fun buildSubjectPickerView(activity: Activity, list: ArrayList<Subject>) {
        val selector: OptionsPickerView<Any> = OptionsPickerView.Builder(
            activity, requireView().findViewById<FrameLayout>(R.id.ocr_learning_situation_subject_list_container),
            fun(
                options1: Int,
                option2: Int,
                options3: Int,
                v: View?
            ) {
                // The picker's first index maps straight into the list it was built from; only the
                // first column is used.
                val tx: Subject = list[options1]
                mSubjectIndex = options1
                mSelectedSubjectId = tx.subject_id
                mSelectedSubjectName = tx.subject_name
                updateCenterTitleView(true, mSelectedSubjectName)
            }
        )
            .setTitleText(getString(R.string.ocr_learning_situation_subject_list_selector_title))
            .setTitleColor(SkinResource.getColor(resources.getString(R.string.skin_c3)))
            .setTitleSize(17)
            .setDividerColor(SkinResource.getColor(resources.getString(R.string.skin_c7)))
            .setContentTextSize(21)
            .setTextColorOut(SkinResource.getColor(resources.getString(R.string.skin_c5)))
            .setTextColorCenter(SkinResource.getColor(resources.getString(R.string.skin_c3)))
            .setSubmitText(getString(R.string.ocr_learning_situation_subject_list_selector_btn_text))
            .setSubmitColor(SkinResource.getColor(resources.getString(R.string.skin_c1)))
            .setOutSideCancelable(false)
            .setShowCancelButton(false)
            .build()
        selector.setPicker(list.toList())
        mSubjectPickerView = selector
    }

    override fun onDispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed while the picker is showing so it cannot be dismissed
            // without a choice.
            if (mSubjectPickerView?.isShowing == true) {
                return true
            }
        }
        return super.onDispatchKeyEvent(event)
    }

    override fun onBackPressed(): Boolean {
        // During preview the back key asks before throwing the photo away. In camera state it
        // closes the host activity. Any other state returns false.
        when (mCurrentState) {
            UI_STATE_PREVIEW -> {

                if (mSubjectPickerView?.isShowing == true) {
                    return true
                }
                // 弹框提醒是否清空预览图
                retryTakePicture(true)
                return true
            }
            UI_STATE_CAMERA -> {
                // 关闭
                activity?.finish()
                return true
            }
        }
        return false
    }

    private fun startCamera() {
        // Cleared before starting so the new session's first preview frame sets up detection
        // again.
        firstCameraPreviewFrameShowed = false
        startCameraFullScreen(MAX_CAPTURE_SIZE, MAX_CAPTURE_SIZE)
    }

    /**
     * Pausing is allowed only from camera state, and onPauseCamera leaves the page at none.
     * Recovery is allowed only from none, so a pause followed by a recover returns to the camera,
     * while a preview or a pending capture is never paused.
     */
    override fun onAllowPauseCamera(): Boolean {
        // 只有在相机界面的时候才允许暂停相机
        return mCurrentState == UI_STATE_CAMERA
    }

    override fun onPauseCamera() {
        reset()
        changeState(UI_STATE_NONE)
    }

    override fun onAllowRecoverCamera(): Boolean {
        // 只有在停止状态才允许恢复相机状态
        return mCurrentState == UI_STATE_NONE
    }

    override fun onRecoverCamera() {
        changeState(UI_STATE_CAMERA)
    }

    override fun supportReuseCamera(): Boolean {
        return true
    }

    private fun startScan(bitmap: Bitmap?, getCode: (Result) -> Unit) {
        launchTask(object : Task() {
            override fun run() {
                val code = Result()
                // Each stage returns at its first failure with the failed Result, so later stages
                // run only after earlier ones succeed.
                if (!U.isNetworkAvailable()){
                    code.netFail()
                    getCode(code)
                    return
                }
                preProcessing(bitmap, code)
                if (!code.isSuccess) {
                    getCode(code)
                    return
                }

                // Switches the preview from the raw capture to the processed bitmap before
                // uploading, and showPreview recycles the raw one.
                runOnUiThreadWithCameraHost {
                    showPreview(code.bitmap)
                }

                uploadBitmap(code) {
                    if (!code.isSuccess) {
                        getCode(code)
                        return@uploadBitmap
                    }
                    // 扫码
                    scanFromService(code, getCode)
                }
            }
        })
    }

    /**
     * The file path is the one saved by preProcessing, which runs first in startScan.
     */
    fun uploadBitmap(code: Result, getCode: (Result) -> Unit) {
        // 检测上传
        val path = code.bitmapFileAbsolutePath!!
        val file = File(path)

        if (U.isDebugAPK()) {
            Log.e("OCR", "uploadFile-> mb :" + file.length() / 1024f / 1024)
        }
        UpLoader.uploadFile(path, object : UploadCallback<OSSCResult> {
            override fun onStart(filePath: String?) {
                if (U.isDebugAPK()) {
                    Log.e("OCR", "uploadFile-> onStart() :" + Thread.currentThread().name)
                }
            }

            override fun onProgress(
                ossResult: OSSCResult?,
                percent: Double
            ) {
            }

            override fun onCancel() {
                code.uploadFail()
                getCode(code)
            }

            override fun onSuccess(ossc: List<OSSCResult>) {
                if (U.isDebugAPK()) {
                    Log.e("OCR", "uploadFile-> onSuccess() :" + Thread.currentThread().name)
                }
                // Only the first upload result is read. An empty or missing URL is treated as a
                // failure and the temporary file stays on disk.
                val url: String? = ossc[0].fileUrl
                if (url == null || url.isEmpty()) {
                    code.uploadFail()
                    getCode(code)
                    return
                }
                // 删除
                file.delete()
                code.success()
                code.picUrl = url
                getCode(code)
            }

            override fun onFailure(ossc: List<OSSCResult>) {
                if (U.isDebugAPK()) {
                    Log.e("OCR", "uploadFile-> onFailure() :" + Thread.currentThread().name)
                }
                file.delete()
                val ossResult = ossc[0]
                // token 过期或账号被顶替时保留服务端的错误码
                if (ossResult.statusCode == 240002
                    || ossResult.statusCode == 240004
                    || ossResult.statusCode == 70005
                    || ossResult.statusCode == 70004
                ) {
                    code.code = ossResult.statusCode
                    code.errMsg = ossResult.error
                } else {
                    code.uploadFail()
                }
                getCode(code)
            }
        })
    }

    fun preProcessing(bitmap: Bitmap?, code: Result) {
        if (bitmap == null) {
            code.preProcessingFail()
            return
        }

        try {
            val detectionResult = BitmapDetector.getInstance()
                .bitmapPretreatment("ALBUM", bitmap, false)

            if (U.isDebugAPK()) {
                Log.e(OkayLog.globalLogTag, "preProcessing() detectionResult.code:" + detectionResult.code)
            }
            if (U.isDebugAPK()) {
                Log.e(OkayLog.globalLogTag, "preProcessing() detectionResult.errMsg:" + detectionResult.errMsg)
            }
            // Only detector code 17 moves on. Any other code fails preprocessing, with the
            // detector's own message replacing the default scan message.
            if (detectionResult.code != 17) {
                code.preProcessingFail()
                code.errMsg = detectionResult.errMsg
                return
            }
            // 判断用户照片是否为题目，尽量减少无用图片的上传
            //以检测后的图片为准
            val detectedBitmap: Bitmap = detectionResult.bitmap!!
            //修改为 ARGB_8888
            val tempBitmap = detectedBitmap.copy(Bitmap.Config.ARGB_8888, true)
            val isTxt = TextDetector.getInstance().isTextBitmap(tempBitmap)
            if (U.isDebugAPK()) {
                Log.e(OkayLog.globalLogTag, "preProcessing() isTextBitmap:$isTxt")
            }
            if (!isTxt) {
                // 该图全图没有文字块
                code.preProcessingFail()
                return
            }
            // 本地保存在cache
            val file: File =
                getCacheFile("temp_" + System.currentTimeMillis() + ".jpg") ?: run {
                    code.preProcessingFail()
                    return
                }
            val absolutePath = file.absolutePath
            BitmapUtils.saveBitmap(context, detectionResult.bitmap, absolutePath)
            // After this, isSuccess holds, because code is 0 and both the bitmap and the path are
            // set.
            code.success()
            code.bitmap = detectedBitmap
            code.bitmapFileAbsolutePath = absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            code.preProcessingFail()
        }
    }


    /**
     * As a data class, equals and hashCode cover only code and errMsg; the fields declared in the
     * body are left out.
     */
    data class Result(var code: Int = 0, var errMsg: String? = null) {

        var subjectList: ArrayList<Subject>? = null
        var bitmap: Bitmap? = null
        var bitmapFileAbsolutePath: String? = null
        var picUrl: String? = null

        /**
         * A fresh Result has code 0 but still fails this check until preprocessing sets the bitmap
         * and the path, so success() alone never makes a Result successful.
         */
        val isSuccess: Boolean
            get() = code == 0 && bitmap != null && bitmapFileAbsolutePath != null

        fun success(): Result {
            code = 0
            return this
        }

        /**
         * Uses the same code and message as scanFail, so a rejected photo and an empty subject
         * lookup look the same to onScanResult.
         */
        fun preProcessingFail(): Result {
            code = FAIL_SCAN_CODE
            errMsg = FAIL_SCAN_MSG
            return this
        }

        fun uploadFail(): Result {
            code = FAIL_UPLOAD_CODE
            errMsg = FAIL_UPLOAD_MSG
            return this
        }

        fun scanFail(): Result {
            code = FAIL_SCAN_CODE
            errMsg = FAIL_SCAN_MSG
            return this
        }

        fun netFail(): Result {
            code = FAIL_NET_CODE
            errMsg = FAIL_NET_MSG
            return this
        }

        companion object {
            const val FAIL_SCAN_MSG = "未识别到题目，请重新拍摄"
            const val FAIL_NET_MSG = "网络不给力，请重试"
            const val FAIL_UPLOAD_MSG = "相机拍照异常，请重试"


            /**
             * These values go to toast as the code for local failures; onScanResult matches none
             * of them, so all three lead to a retry.
             */
            const val FAIL_SCAN_CODE = 100001
            const val FAIL_UPLOAD_CODE = 100002
            const val FAIL_NET_CODE = 100003
        }

    }

    private fun submitSuccessUI() {
    }

}
