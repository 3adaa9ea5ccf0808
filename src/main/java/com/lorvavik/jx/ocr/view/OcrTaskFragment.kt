/*
 * Runs a camera screen that takes one photo, shows it for review, writes a downsampled copy to a
 * cache file in the background, uploads that file and submits the returned URL together with the
 * current task id. changeState is the single dispatcher: it records mCurrentState and switches the
 * overlay UI, while base-class camera callbacks, ViewPager visibility events and button clicks
 * decide which state to enter. The mutable state (result, innerSeq, both bitmaps,
 * submitHttpCancel) is shared by UI-thread callbacks and OcrTask runs, and reset clears all of it.
 * A submission only gets past commit(Result) after onTaskChanged has supplied a task id.
 */
package com.lorvavik.jx.ocr.view

import android.graphics.Bitmap
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.internal.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.ocr.internal.RemindDialog
import com.lorvavik.jx.ocr.internal.screen.adaptPxUI
import com.lorvavik.jx.ocr.model.OcrSubmitModel
import com.lorvavik.jx.ocr.work.OcrTask
import com.lorvavik.phone.bridge.IUploadListener
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.newUploader
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.setVisibleOrGone
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraView
import java.io.File
import org.opencv.utils.BitmapUtils

/**
 * 权限： onAllowXXXXX onXXXXX
 * 外部事件： onXXXXX
 * UI和业务： initXXXXX
 * 调度器：  changeState
 */
open class OcrTaskFragment : OcrBaseCameraFragment() {

    /**
     * Holds one of the STATE_* constants. It gates commit, onClosePressed, the pause and recover
     * checks, onResume and the compress task. reset and onReuseCameraWhenSwitchPager also write it
     * directly, which skips the UI switch in changeState.
     */
    private var mCurrentState: Int = 0

    private var taskName: String? = null

    /**
     * Set only by onTaskChanged. While it is null, commit(Result) restarts capture instead of
     * submitting, and onInterceptHideEntryAction returns true.
     */
    private var taskId: String? = null

    /**
     * The full-size camera bitmap shown in the preview container. recyclePreview recycles it.
     */
    private var mPreviewBitmap: Bitmap? = null

    /**
     * Downsampled copy that the compress task writes to the cache file.
     */
    private var compressBitmap: Bitmap? = null
    /**
     * The last compress task created. commit refuses to run until this exists and is not canceled.
     */
    private var compressBitmapBackgroundTask: OcrTask? = null

    private var cameraView: CameraView? = null

    /**
     * Goes up by one for each photo taken. A compress task keeps its own seq and does nothing
     * unless that seq still matches. Example: photo 1 gets seq 1, photo 2 raises innerSeq to 2,
     * and a late task holding seq 1 then skips.
     */
    private var innerSeq = 0
    /**
     * Passes the cache file, the uploaded URL and the error code between the compress task,
     * uploadBitmap and commit.
     */
    internal val result = Result()

    /**
     * reset cancels this, so an in-flight submitTask is cancelled when the page is hidden,
     * destroyed or retried.
     */
    private val submitHttpCancel = HttpCancel()

    /**
     * Views and listeners are set up once here. If the base class already has a reusable started
     * camera, nothing else happens; otherwise the view is shown and the camera is initialised.
     */
    override fun onFirstShowedLazyLoadForViewPager() {
        initView()
        initListener()
        if(supportReuseCamera() && isCameraStarted()){
            // do nothing
        }else {
            view?.setVisibleOrGone(true)
            changeState(STATE_INIT_CAMERA)
        }
    }

    /**
     * Hiding the page clears all capture state, so showing it again starts fresh unless the camera
     * is reused.
     */
    override fun onVisibleChangedForViewPager(isVisible: Boolean) {
        if (isVisible) {
            if(supportReuseCamera() && isCameraStarted()){
                // do nothing
            }else {
                view?.setVisibleOrGone(true)
                changeState(STATE_INIT_CAMERA)
            }
        } else {
            reset()
        }
    }

    /**
     * changeState(STATE_NONE) hides the overlays. The state is then set to STATE_INIT_CAMERA
     * directly, not through changeState, so startCamera is not called a second time. Replaying the
     * layout and open callbacks lets this fragment take over the shared CameraView.
     */
    override fun onReuseCameraWhenSwitchPager(cameraView: CameraView) {
        changeState(STATE_NONE)
        mCurrentState = STATE_INIT_CAMERA
        view?.setVisibleOrGone(true)
        onCameraViewLayoutChanged(cameraView)
        onCameraOpen(cameraView)
    }

    override fun onDestroyView() {
        reset()
        super.onDestroyView()
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.ocr_fragment_task
    }

    override fun getTitle(): String {
        return "任务"
    }

    override fun supportReuseCamera(): Boolean {
        return true
    }

    override fun onCameraViewLayoutChanged(cameraView: CameraView) {
        FrameLayout.LayoutParams(cameraView.layoutParams).gravity = Gravity.TOP or Gravity.START
    }

    /**
     * Keeps the camera view for later use, shows the base camera buttons and the tip, and hides
     * the preview overlays left from an earlier photo.
     */
    override fun onCameraOpen(cameraView: CameraView) {
        this.cameraView = cameraView
        cameraBottomButtonsContainerVisibility(true)

        // 先界面隐藏展示层
        view!!.findViewById<ConstraintLayout>(R.id.ocr_task_rl_preview_bottom_buttons).setVisibleOrGone(false)
        view!!.findViewById<FrameLayout>(R.id.ocr_task_preview_container).setVisibleOrGone(false)
        view!!.findViewById<TextView>(R.id.ocr_task_tv_tip).setVisibleOrGone(true)
    }

    /**
     * Drops the state to STATE_NONE without touching the UI. It deletes the cached file through
     * result.reset, cancels any submission and recycles both bitmaps.
     */
    override fun reset() {
        mCurrentState = STATE_NONE
        result.reset()
        submitHttpCancel.cancel()
        recyclePreview()
        System.gc();
        System.runFinalization();
    }

    private fun initView() {
        view!!.findViewById<ConstraintLayout>(R.id.ocr_task_root).adaptPxUI{ false }
    }

    private fun initListener() {

        view!!.findViewById<TextView>(R.id.ocr_task_commit).setOnClickListener2 {
            commit()
        }
        view!!.findViewById<TextView>(R.id.ocr_task_btn_retry).setOnClickListener {
            retryTakePicture(true)
        }
    }

    /**
     * With showDialog set, this only shows a non-cancelable confirmation on the UI thread; the
     * right button calls back without a dialog. Without the dialog it resets, hides the overlays
     * through STATE_NONE, then reopens the camera through STATE_INIT_CAMERA.
     */
    private fun retryTakePicture(showDialog: Boolean = false) {
        if(showDialog) {
            runOnUiThreadWithCameraHost {
                val info = OkayDoubleButtonDialogInfo(it)
                info.onLeftClick = { dialog ->
                    dialog.dismiss()
                }
                info.onRightClick = {dialog ->
                    retryTakePicture()
                    dialog.dismiss()
                }
                info.content = "你确定放弃并清空当前所有内容吗？"
                info.buttonTextLeft = "取消"
                info.buttonTextRight = "确定"
                info.cancelAble = false
                RemindDialog.ContentTwnBtnDialog(info).show()
            }
            return
        }

        reset()
        changeState(STATE_NONE)
        changeState(STATE_INIT_CAMERA)
    }

    /**
     * After a successful submit, returning to the screen goes straight back to a fresh capture.
     */
    override fun onResume() {
        if(mCurrentState == STATE_SUCCESS_SUBMIT){
            retryTakePicture()
        }
        super.onResume()
    }

    /**
     * Proceeds only in the preview state, once a compress task exists and is not canceled, and
     * while no loading indicator is showing, which blocks double taps. It does not wait for
     * compression: if result.picFile is still unset, uploadBitmap reports an upload failure.
     */
    private fun commit() {
        if (mCurrentState != STATE_TABLE_BITMAP) {
            return
        }
        val backgroundTask = compressBitmapBackgroundTask ?: return

        if (backgroundTask.isCanceled) {
            return
        }

        if (isLoading()) {
            return
        }

        showLoading()
        launchTask(createCommitTask())
    }

    /**
     * Upload failures hop to the UI thread to toast and clear loading. On success, commit(res)
     * runs on whatever thread the upload callback uses. uploadBitmap does not read the Boolean
     * this lambda returns.
     */
    private fun createCommitTask(): OcrTask {
        return object : OcrTask() {
            override fun run() {
                uploadBitmap(result) { res ->
                    if (!res.isSuccess()) {
                        runOnUiThreadWithCameraHost {
                            handleUploadFail(res)
                        }
                        false
                    } else {
                        commit(res)
                        true
                    }
                }
            }
        }
    }

    /**
     * Needs both an uploaded URL and a task id; without them it restarts capture and clears
     * loading. On success the state becomes STATE_SUCCESS_SUBMIT, which toasts and restarts
     * capture. On failure it toasts the server code and message, or -1 with the default message
     * when there is no code.
     */
    internal open fun commit(result: OcrTaskFragment.Result) {
        val picUrl = result.picUrl
        if(picUrl == null || taskId == null){

            runOnUiThreadWithCameraHost {
                retryTakePicture()
                dismissLoading()
            }
            return
        }

        OcrSubmitModel.submitTask(picUrl, taskId!!, submitHttpCancel, {
            changeState(STATE_SUCCESS_SUBMIT)
            dismissLoading()
        }, { msg, code ->
            dismissLoading()
            if(code != null){
                toast(code, (msg ?: OcrTaskFragment.Result.FAIL_UPLOAD_MSG))
            }else {
                toast(-1, OcrTaskFragment.Result.FAIL_UPLOAD_MSG)
            }
        })

    }

    internal fun handleUploadFail(result: OcrTaskFragment.Result) {
        toast(result.code, result.errMsg ?: OcrTaskFragment.Result.FAIL_UPLOAD_MSG)
        dismissLoading()
    }

    /**
     * STATE_TABLE_TAKE_PICTURE has no branch in changeState, so the UI stays as it is. Returning
     * true lets the capture go ahead.
     */
    override fun onAllowTakePicture(): Boolean {
        changeState(STATE_TABLE_TAKE_PICTURE)
        return true
    }

    /**
     * The state switch and the task launch share one UI-thread block in this order. The task
     * checks for STATE_TABLE_BITMAP, so launching it before the switch would make it skip.
     */
    override fun onTakePicture(image: CameraKitImage) {
        innerSeq ++
        val width: Int = getCameraViewWidth()
        val height: Int = getCameraViewHeight()

        Log.e(TAG, "CameraView-> width:$width, height:$height")

        val preBitmap = image.createBitmap()
        // The size is byteCount / 1024 / 1024. For example, a 4000x3000 bitmap at 4 bytes per
        // pixel is 48,000,000 bytes, shown as about 45.8M.
        Log.e(TAG, "bitmap-> width:${preBitmap.width} height:${preBitmap.height} size:${preBitmap.byteCount / 1024f / 1024}M")
        mPreviewBitmap = preBitmap

        val task = createCompressBitmapBackgroundTask(innerSeq, preBitmap)

        runOnUiThreadWithCameraHost {
            changeState(STATE_TABLE_BITMAP)
            launchTask(task)
        }
    }

    /**
     * The timestamp makes each cache file name distinct. result is updated only after the save
     * returns. If anything throws, picFile is not set, and a later commit takes the upload-failure
     * path.
     */
    private fun createCompressBitmapBackgroundTask(seq: Int, bitmap: Bitmap): OcrTask {
        val task = object : OcrTask() {
            override fun run() {
                if (mCurrentState == STATE_TABLE_BITMAP && seq == innerSeq) {
                    try {
                        // 压缩后保存到缓存文件
                        compressBitmap =
                            BitmapUtils.decodeSampledBitmap(bitmap, 1920, 2560)

                        val file = getCacheFile("temp_${System.currentTimeMillis()}.jpg")
                        BitmapUtils.saveBitmapAtPath(
                            context,
                            compressBitmap,
                            file?.absolutePath
                        )

                        result.success()
                        result.picFile = file
                    } catch (e: Throwable) {
                    }
                }
            }
        }
        compressBitmapBackgroundTask = task
        return task
    }

    /**
     * Does nothing once the activity has detached. If the camera may not be opened,
     * STATE_INIT_CAMERA falls back to STATE_NONE by calling itself. STATE_TABLE_TAKE_PICTURE only
     * records the state.
     */
    internal fun changeState(state: Int) {
        if(hasDetachedActivity){
            return
        }
        mCurrentState = state;
        when (state) {
            STATE_NONE -> {
                noneUI()
            }
            STATE_INIT_CAMERA -> {
                if (allowOpenCamera()) {
                    startCamera()
                } else {
                    changeState(STATE_NONE)
                }
            }
            STATE_TABLE_BITMAP -> {
                previewUI()
            }
            STATE_SUCCESS_SUBMIT -> {
                submitSuccessUI()
            }
        }
    }

    private fun noneUI() {
        view!!.findViewById<ConstraintLayout>(R.id.ocr_task_rl_preview_bottom_buttons).setVisibleOrGone(false)
        view!!.findViewById<FrameLayout>(R.id.ocr_task_preview_container).setVisibleOrGone(false)
        view!!.findViewById<TextView>(R.id.ocr_task_tv_tip).setVisibleOrGone(false)
    }

    /**
     * Stops the live camera and hides its buttons before showing the still image with the commit
     * and retry buttons.
     */
    private fun previewUI(){
        cameraBottomButtonsContainerVisibility(false)
        stopCamera()

        view!!.findViewById<TextView>(R.id.ocr_task_tv_tip).setVisibleOrGone(false)
        view!!.findViewById<FrameLayout>(R.id.ocr_task_preview_container).setVisibleOrGone(true)
        view!!.findViewById<ConstraintLayout>(R.id.ocr_task_rl_preview_bottom_buttons).setVisibleOrGone(true)

        attachPreviewImage()
    }

    /**
     * retryTakePicture resets, so the state moves on from STATE_SUCCESS_SUBMIT to
     * STATE_INIT_CAMERA right after the toast.
     */
    private fun submitSuccessUI(){
        toast(0, "发送成功，分析完成后可在魔镜查看")
        retryTakePicture()
    }

    private fun attachPreviewImage() {
        val imgView = ImageView(context)
        imgView.scaleType = ImageView.ScaleType.FIT_XY
        imgView.setImageBitmap(mPreviewBitmap)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
        // Index 0 places the image under the other children and is where removePreviewImage looks
        // for it.
        view!!.findViewById<FrameLayout>(R.id.ocr_task_preview_container).addView(imgView, 0)
    }

    /**
     * Clears the image first, so the view no longer points at the bitmap that recyclePreview is
     * about to recycle.
     */
    private fun removePreviewImage(){
        if (view!!.findViewById<FrameLayout>(R.id.ocr_task_preview_container).childCount > 0) {
            val childAt = view!!.findViewById<FrameLayout>(R.id.ocr_task_preview_container).getChildAt(0)
            if (childAt is ImageView) {
                childAt.setImageBitmap(null)
                view!!.findViewById<FrameLayout>(R.id.ocr_task_preview_container).removeView(childAt)
            }
        }
    }

    private fun recyclePreview(){
        // The image view is detached before the bitmaps are recycled, so it never draws a recycled
        // bitmap.
        removePreviewImage()
        compressBitmap?.recycle()
        compressBitmap = null
        mPreviewBitmap?.recycle()
        mPreviewBitmap = null
    }

    /**
     * Returning true means the close was handled here. In preview it asks before discarding; with
     * the live camera it finishes the activity; in any other state it returns false.
     */
    override fun onClosePressed(): Boolean {

        when(mCurrentState){
            STATE_TABLE_BITMAP ->{
                retryTakePicture(true)
                return true
            }
            STATE_INIT_CAMERA -> {
                val activity = activity
                activity?.finish()
                return true
            }
            else ->{
                return false
            }
        }
    }

    private fun startCamera() {
        startCameraFullScreen()
    }

    /**
     * Pausing is allowed only with the live camera. onPauseCamera leaves the state at STATE_NONE,
     * the only state from which onAllowRecoverCamera lets onRecoverCamera reopen it.
     */
    override fun onAllowPauseCamera(): Boolean {
        return mCurrentState == STATE_INIT_CAMERA
    }

    override fun onPauseCamera() {
        reset()
        changeState(STATE_NONE)
    }

    override fun onAllowRecoverCamera(): Boolean {
        return mCurrentState == STATE_NONE
    }

    override fun onRecoverCamera() {
        changeState(STATE_INIT_CAMERA)
    }

    /**
     * If a URL already exists, it is reported as success without a second upload, for example when
     * commit is retried after a failed submit. The URL is stored only if result still holds the
     * same file. After a reset, picFile is null, so the callback sees code 0 and no URL, isSuccess
     * is false, and the default message is toasted. Cancel, error or a missing file set the
     * upload-failure code.
     */
    internal fun uploadBitmap(result: OcrTaskFragment.Result, onResult: (OcrTaskFragment.Result)-> Boolean) {
        val url = result.picUrl
        if(url != null && url.isNotEmpty()){
            result.success()
            onResult.invoke(result)
            return
        }

        val picFile = result.picFile
        if(picFile != null){
            newUploader().uploadFile(picFile.absolutePath, object : IUploadListener {

                override fun onStart() {
                }

                override fun onProgress(progress: Double) {
                }

                override fun onCancel() {
                    result.uploadFail()
                    onResult.invoke(result)
                }

                override fun onSuccess(url: String) {
                    picFile.delete()
                    result.success()
                    if (result.picFile === picFile) result.picUrl = url
                    onResult.invoke(result)
                }

                override fun onError(code: Int, msg: String?): Boolean {
                    result.uploadFail()
                    onResult.invoke(result)
                    return false
                }

            })
        }else{
            result.uploadFail()
            onResult.invoke(result)
        }
    }

    /**
     * Both arguments default to null, so a call with no arguments clears the current task.
     */
    fun onTaskChanged(taskName: String?=null, taskId: String?=null) {
        this.taskName = taskName
        this.taskId = taskId
    }

    override fun onInterceptHideEntryAction(): Boolean {
        return taskId == null
    }

    /**
     * Code 0 means no error so far, but isSuccess also needs picUrl. success only resets code and
     * leaves errMsg as it was.
     */
    data class Result(var code: Int = 0, var errMsg: String?= null){

        var picFile:File? = null
        var picUrl:String? = null

        /**
         * Example: after compression, code is 0 and picFile is set but picUrl is still null, so
         * this returns false.
         */
        fun isSuccess(): Boolean {
            return code == 0 && picUrl != null
        }

        fun success(): OcrTaskFragment.Result {
            code = 0
            return this
        }

        fun uploadFail(): OcrTaskFragment.Result {
            code = FAIL_UPLOAD_CODE
            errMsg = FAIL_UPLOAD_MSG
            return this
        }

        /**
         * Also deletes the cached file from disk, not just the reference to it.
         */
        fun reset(){
            code = 0
            picUrl = null
            errMsg = null
            picFile?.delete()
            picFile = null
        }

        companion object{
            // 100002上传失败
            const val FAIL_UPLOAD_CODE = 100002
            const val FAIL_UPLOAD_MSG = "网络不给力，请重试"
        }

    }

    /**
     * Normal flow runs NONE, then INIT_CAMERA, TABLE_TAKE_PICTURE, TABLE_BITMAP and
     * SUCCESS_SUBMIT. A retry returns it through NONE to INIT_CAMERA.
     */
    companion object {
        private const val STATE_NONE = 0                // 相机未初始化
        private const val STATE_INIT_CAMERA = 1         // 初始化相机 拍照状态
        private const val STATE_TABLE_TAKE_PICTURE = 2  // 拍照中
        private const val STATE_TABLE_BITMAP = 3        // 展示图片 待提交状态
        internal const val STATE_SUCCESS_SUBMIT = 4        // 提交成功
    }

}
