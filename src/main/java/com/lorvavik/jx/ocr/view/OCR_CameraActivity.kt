/*
 * Hosts a pager of camera pages and owns the one CameraView they share, placing it in a container
 * behind the pages and forwarding its frames, events and captured images to whichever page is
 * current. A page asks for the camera through startCameraRatio or startCameraFullScreen. These
 * wait for the container to be measured, size the preview and then, once the camera permission is
 * granted, build, configure and start a new view. The opened event moves state to OPENED,
 * re-enables the controls, registers the light sensor and notifies the page. A shutter tap sets
 * TAKE_PICTURE_WAIT, and the capture callback hands over the image only while that state still
 * holds. onStop and onStart pause and recover the camera through the current page, and isUiStop
 * makes late camera events skip all UI work.
 */
package com.lorvavik.jx.ocr.view

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.hardware.Camera
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentPagerAdapter
import com.lorvavik.borderdetection.BitmapDetector
import com.lorvavik.jx.lib.baseutil.GlobalApplication
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.expandTouchArea
import com.lorvavik.jx.lib.baseutil.util.LightSensorManager
import com.lorvavik.jx.lib.permission.PermissionRequester
import com.lorvavik.jx.lib.widget.dialog.OKLoadingDialog
import com.lorvavik.jx.lib.widget.dialog.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.lib.widget.dialog.getOkayDialog
import com.lorvavik.jx.lib.widget.screen.ImmersiveHelper
import com.lorvavik.jx.lib.widget.screen.PxScaleCore
import com.lorvavik.jx.lib.widget.screen.ScreenHelper
import com.lorvavik.jx.lib.widget.screen.adaptPxUI
import com.lorvavik.jx.lib.widget.screen.getContentView
import com.lorvavik.jx.lib.widget.skin.OKTextView
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.model.bean.OCR_CameraInfo
import com.lorvavik.jx.ocr.widget.OcrCameraTabLayout
import com.lorvavik.jx.ocr.widget.OcrViewPager
import com.lorvavik.jx.ocr.work.Task
import com.lorvavik.jx.ocr.work.Worker
import com.lorvavik.paddle.TextDetector
import com.wonderkiln.camerakit.CameraKitError
import com.wonderkiln.camerakit.CameraKitEvent
import com.wonderkiln.camerakit.CameraKitEventCallback
import com.wonderkiln.camerakit.CameraKitEventListener
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraView
import com.wonderkiln.camerakit.PreviewFrameDataWithBufferCallback
import java.io.File

/**
 * 拍照页
 * 在此页面完成相机相关的所有操作，包括相机控制、计算调度、页面弹窗等
 */
class OCR_CameraActivity : OCR_BaseActivity() {

    companion object {
        const val TAG = "OCR_CameraActivity"

        /**
         * Intent extra keys read in initView: the task flag defaults to false when absent, the
         * learning-situation flag defaults to true.
         */
        const val EXT_KEY_TOGGLE_TASK = "_toggle_task"

        const val EXT_KEY_TOGGLE_LEARNING_SITUATION = "_toggle_learning_situation"

        /**
         * Only the task flag is put on the intent, so a page started this way always reads the
         * learning-situation default of true.
         */
        fun launch(
            activity: Activity,
            supportTask: Boolean
        ) {
            ActRouteUtil.launchOkayActivity(activity, OkayActivityRoute.OCRCameraActivity) {
                it.putExtra(EXT_KEY_TOGGLE_TASK, supportTask)
            }
        }
    }

    /**
     * Lazy, so the dialog is built on the first showLoading or dismissLoading call; onDestroy
     * calls dismissLoading, which builds it if it was never shown.
     */
    private val loadDialog by lazy { OKLoadingDialog(this) }

    /**
     * Restored in onCreate and written back in onSaveInstanceState; its pageIndex carries the
     * selected page across recreation.
     */
    private lateinit var cameraInfo: OCR_CameraInfo

    /**
     * Null while the camera is closed; replaced on every startCamera and cleared by closeCamera.
     * Pages receive it through cameraUI and on page switch.
     */
    internal var mCurrentCameraView: CameraView? = null

    /**
     * Last result from the light sensor callback; checkAutoOpenFlash reads it.
     */
    private var isLight = false

    /**
     * Runs the Tasks handed to launchTask; quit in onDestroy.
     */
    private val worker = Worker()

    /**
     * True while a permission request or the permission tip dialog is pending, so startCamera does
     * not start a second request; the request callback and both dialog buttons clear it.
     */
    private var permissionTipFlag = false

    private var permissionTipDialog: Dialog? = null

    /**
     * Built once by registerLightSensor and reused on later opens; closeCamera only unregisters
     * it.
     */
    private var lightSensorManager: LightSensorManager? = null

    private var taskOpen: Boolean = false

    private var learningSituationOpen: Boolean = false

    /**
     * Built once in initView; pager positions and currentItem index straight into this list.
     */
    private lateinit var fragments: List<OCR_BaseCameraFragment>

    /**
     * True only when more than one page exists; it decides whether the tab bar is shown.
     */
    private var initTabVisible: Boolean = false

    // 页面是否处于 stop 状态，用来防止在页面不可见的时候做 UI 操作
    internal var isUiStop = false

    // 填充预览帧的buffer
    private var cameraPreviewFrameCallbackBufferRecord: Pair<Camera?, ByteArray?> = Pair(null, null)

    // 相机状态
    private var state = State.INIT

    // 点击拍摄按钮的时间，用于统计拍摄耗时
    private var captureStartTime: Long = 0

    /**
     * Every state change goes through here so debug builds log each transition.
     */
    internal fun setState(value: State) {
        state = value
        if (U.isDebugAPK()) {
            Log.e("camera", "camera state:${value.name}")
        }
    }

    /**
     * 相机是否可用（打开或者打开中）
     */
    private val cameraOpen: Boolean
        get() = state == State.OPENED || state == State.OPENING

    /**
     * 相机是否可以打开
     */
    val cameraCanOpen: Boolean
        get() = !isUiStop && !cameraOpen

    /**
     * Sizes the preview callback buffer for a full-resolution luma plane plus two chroma planes at
     * half width and half height, rounding odd sizes up.
     */
    abstract class YUVPreviewFrameDataWithBufferCallback : PreviewFrameDataWithBufferCallback {

        override fun getBufferSize(camera: Camera): Int {
            val size = camera.parameters.previewSize
            // For 1280x720: 921600 + 2*640*360 = 1382400 bytes; for 101x51: 5151 + 2*51*26 = 7803
            // bytes.
            return size.width * size.height + 2 * ((size.width + 1) / 2) * ((size.height + 1) / 2)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersiveHelper.compatImmersiveStatusBar(this)
        setContentView(R.layout.ocr_activity_camera)
        adaptNotch()

        // Must run before initView, which reads and defaults cameraInfo.pageIndex.
        cameraInfo = OCR_CameraInfo.from(savedInstanceState)

        initView()
        initListener()
        initData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        cameraInfo.saveToBundle(outState)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // When the page consumes the key, true is returned and the event is not dispatched
        // further.
        return if (getCurrentPage().onDispatchKeyEvent(event)) {
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    /**
     * The flag is cleared before recoverCamera so cameraCanOpen is already true when the page
     * decides whether to reopen.
     */
    override fun onStart() {
        isUiStop = false
        super.onStart()
        recoverCamera()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        // Set before pauseCamera so any camera event that arrives during or after the close is
        // dropped by the listener.
        isUiStop = true
        pauseCamera()
        super.onStop()
    }

    override fun onDestroy() {
        dismissLoading()
        permissionTipDialog = null
        // Stops the worker so no launched Task keeps running after the page is gone.
        worker.quit()
        super.onDestroy()
    }

    private fun adaptNotch() {
        // Only screens with a notch get the black blank bar attached over the status bar area.
        if (!ScreenHelper.hasNotchInScreen(this)) {
            return
        }

        ImmersiveHelper.fixFullScreenForImmersiveByAttachStatusBlankBar(
            this,
            Color.BLACK,
            getContentView()
        )
    }

    /**
     * 初始化View
     */
    private fun initView() {
        adaptPxUI { this@OCR_CameraActivity.getContentView() == it }

        taskOpen = intent.getBooleanExtra(EXT_KEY_TOGGLE_TASK, false)
        learningSituationOpen = intent.getBooleanExtra(EXT_KEY_TOGGLE_LEARNING_SITUATION, true)

        // With the task flag false and the learning flag true this gives a one-page list, so the
        // tab bar below is hidden.
        fragments = initFragments(taskOpen, learningSituationOpen)

        initTabVisible = fragments.size > 1

        findViewById<OcrCameraTabLayout>(R.id.ocr_camera_tab).visibility =
                if (initTabVisible) View.VISIBLE else View.GONE

        // 没有记录页面index时，默认显示第一页
        if(!cameraInfo.hasRecordPage()) {
            // Pages without a saved index open at the first page.
            cameraInfo.pageIndex = 0
        }

        val pager = findViewById<OcrViewPager>(R.id.ocr_camera_vp).apply {
            adapter = object : FragmentPagerAdapter(supportFragmentManager) {

                override fun getItem(position: Int): OCR_BaseCameraFragment {
                    return fragments[position]
                }

                override fun getCount(): Int {
                    return fragments.size
                }

                override fun getPageTitle(position: Int): String? {
                    return fragments[position].getTitle()
                }
            }

            // Two pages give a limit of 1, keeping the neighbouring page alive; one page gives 0.
            offscreenPageLimit = fragments.size / 2

            // Reopens the page saved in cameraInfo after recreation.
            currentItem = cameraInfo.pageIndex
        }

        // On each tab selection the index is saved, and an already open camera view is handed to
        // the new page instead of being reopened, if that page supports reuse.
        findViewById<OcrCameraTabLayout>(R.id.ocr_camera_tab).bindViewPager(pager) { pos ->
            cameraInfo.pageIndex = pos
            // 切换页面的时候，并且mCurrentCameraView不为空且支持复用的时候，才进行复用相机
            val cameraView = mCurrentCameraView
            if (cameraView != null && getCurrentPage().supportReuseCamera()) {
                // 当前有相机打开的时候
                getCurrentPage().onReuseCameraWhenSwitchPager(cameraView)

                // The new page may rely on preview frames, so the spare buffer recorded by the
                // frame callback is handed back to the camera.
                recoverCameraPreviewFrameCallbackBuffer()
            }
        }

        // 默认时不启用手动滑动页面
        pager.setScroll(false)

        findViewById<ImageView>(R.id.ocr_camera_close).expandTouchArea(PxScaleCore.getScaleWidth(15))
    }

    /**
     * 如果需要相机buffer，则进行恢复设置
     */
    private fun recoverCameraPreviewFrameCallbackBuffer() {
        // The record is filled by onPreviewFrame only when the page did not re-add the buffer
        // itself; closeCamera and startCamera reset it.
        val camera = cameraPreviewFrameCallbackBufferRecord.first

        if (camera != null) {
            cameraPreviewFrameCallbackBufferRecord.second?.let {
                camera.addCallbackBuffer(it)
            }
        }
    }

    /**
     * Returns the index of the first page whose title matches, or null when none does.
     */
    private fun findSelectTabIndexByTitle(fragments: List<OCR_BaseCameraFragment>, selectTabTitle: String): Int? {
        fragments.forEachIndexed { index, _fragment ->
            if (_fragment.getTitle() == selectTabTitle) {
                return index
            }
        }
        return null
    }

    /**
     * Builds [task, learningSituation] and removes the disabled ones; with both flags false the
     * list is empty.
     */
    private fun initFragments(taskOpen: Boolean, hasLearningSituation: Boolean): List<OCR_BaseCameraFragment> {
        val learningSituationFragment = OCR_LearningSituationFragment()

        val solveFragment = OCR_TaskFragment()

        val fragments = mutableListOf<OCR_BaseCameraFragment>(
            solveFragment,
            learningSituationFragment
        )

        if (!hasLearningSituation) {
            fragments.remove(learningSituationFragment)
        }

        if (!taskOpen) {
            fragments.remove(solveFragment)
        }

        return fragments
    }

    /**
     * Reads the pager's currentItem on each call, so callers always reach the page on screen, not
     * the one saved in cameraInfo.
     */
    internal fun getCurrentPage(): OCR_BaseCameraFragment {
        return fragments[findViewById<OcrViewPager>(R.id.ocr_camera_vp).currentItem]
    }

    /**
     * 初始化View交互监听器
     */
    private fun initListener() {
        findViewById<ImageView>(R.id.ocr_camera_iv_take_picture).setOnClickListener {
            val currentPage = getCurrentPage()

            // The page can veto the shot; nothing changes state when it does.
            if (!currentPage.onAllowTakePicture()) {
                return@setOnClickListener
            }

            // State is set before capturing because the capture callback only delivers the image
            // while state is still TAKE_PICTURE_WAIT.
            setState(State.TAKE_PICTURE_WAIT)

            // Buttons and paging stay disabled until cameraUI or a page re-enables them.
            enableAllButton(false)

            enablePageScroll(false)

            takePicture()
        }

        findViewById<ImageView>(R.id.ocr_camera_flash_toggle).setOnClickListener {
            // The flash can only be toggled while a camera view exists.
            if (mCurrentCameraView != null)
                flashToggle()
        }

        findViewById<ImageView>(R.id.ocr_camera_close).setOnClickListener {
            // Closing goes through onBackPressed so the current page can intercept it.
            onBackPressed()
        }

        // 做手动对焦
        findViewById<OcrViewPager>(R.id.ocr_camera_vp).onSingleTapConfirmed { rawX, rawY ->
            val cameraView = mCurrentCameraView ?: return@onSingleTapConfirmed

            // rawX and rawY are scaled by the pager's right and bottom edges, so they act as
            // fractions: 0.5 with right at 1080 focuses at x 540.
            val currentPage = findViewById<OcrViewPager>(R.id.ocr_camera_vp)
            val x = currentPage.right * rawX
            val y = currentPage.bottom * rawY

            cameraView.focus(x, y)
        }

        // The three scroll hooks act only when the pager reports an active scroll.
        findViewById<OcrViewPager>(R.id.ocr_camera_vp).onStartScrollPage { isScrolling ->
            if (isScrolling) {
                onStartScrollPage()
            }
        }

        findViewById<OcrViewPager>(R.id.ocr_camera_vp).onNoChangePageAfterScrolled { position, isScrolling ->
            if (isScrolling) {
                onNoChangePageAfterScrolled()
            }
        }

        findViewById<OcrViewPager>(R.id.ocr_camera_vp).onChangePageAfterScrolled { position, isScrolling ->
            if (isScrolling) {
                onChangePageAfterScrolled()
            }
        }
    }

    /**
     * pager开始滑动事件
     * 操作pager时的事件统一起来，便于管理
     */
    private fun onStartScrollPage() {
        // 禁用所有按钮
        enableAllButton(false)

        // 禁用pager tab点击背景，防止用户在过程中误操作
        enablePageScroll(false)

        // 启用pager滑动，默认禁止
        findViewById<OcrViewPager>(R.id.ocr_camera_vp).setScroll(true)

        // The page is told last, after the controls are locked and swiping is enabled.
        getCurrentPage().onStartScrollPage()
    }

    /**
     * pager 已经开始滑动后，并没有滑动另一个页面的情况
     */
    private fun onNoChangePageAfterScrolled() {
        // 恢复按钮
        enableAllButton(true)

        // 禁用pager滑动
        enablePageScroll(true)

        // The page learns it stays current; a page change instead goes through the tab selection
        // callback.
        getCurrentPage().onScrollPageEndAndKeepCurrentPage()
    }

    /**
     * pager 已经开始滑动后，并且滑动了另一个页面的情况，会触发切换页面
     */
    private fun onChangePageAfterScrolled() {
        // 恢复按钮
        enableAllButton(true)

        // 禁用pager滑动
        enablePageScroll(true)
    }

    private fun initData() {
        // Prepares the border detector and the text detector singletons with the application
        // context before any page captures.
        BitmapDetector.getInstance().buildImageDetector(application, false)

        TextDetector.getInstance().init(application)
    }

    private fun takePicture() {
        // Taken just before capture; the callback subtracts it to log total capture time.
        captureStartTime = SystemClock.elapsedRealtime()

        // 异步回调，大量运算请处理在子线程
        mCurrentCameraView?.captureImage(object : CameraKitEventCallback<CameraKitImage> {

            // If the Activity is finishing or state has moved on, for example to OPENED_PAUSE
            // after a stop, the image is dropped.
            override fun callback(image: CameraKitImage) {
                // 可能在异步调用中没有销毁，引发按钮被禁用而无法使用，这里进行销毁检查
                if (!isFinishing
                    && !isDestroyed
                    && state == State.TAKE_PICTURE_WAIT
                ) {
                    setState(State.TAKE_PICTURE)

                    getCurrentPage().onTakePicture(image)

                    val captureFinishTime = SystemClock.elapsedRealtime()
                    val captureTime = captureFinishTime - captureStartTime
                    Log.e(TAG, "imageCaptured() ,总耗时: ${captureTime}ms")
                }
            }
        })
    }

    /**
     * 相机启动后的通用操作
     * 1. 启用功能按钮；
     * 2. 启用页面滑动；
     * 3. 设置闪光灯状态，默认关闭；
     * 4. 给当前页面反馈回调；
     */
    internal fun cameraUI() {
        // 默认闪光灯是关闭的
        mCurrentCameraView?.setFlash(0)

        // The toggle icon is reset to unselected to match the flash value 0 set just above.
        findViewById<ImageView>(R.id.ocr_camera_flash_toggle).isSelected = false

        findViewById<ImageView>(R.id.ocr_camera_flash_toggle).visibility = View.VISIBLE

        // The close icon is reset because pages may change it through getBackView.
        findViewById<ImageView>(R.id.ocr_camera_close).setImageResource(R.drawable.ocr_ic_camera_close)

        findViewById<ImageView>(R.id.ocr_camera_close).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.ocr_camera_iv_take_picture).visibility = View.VISIBLE

        enableAllButton(true)

        enablePageScroll(true)

        // The page gets the layout callback before the open callback, both with the same view.
        mCurrentCameraView?.let {
            getCurrentPage().onCameraViewLayout(it)
            getCurrentPage().onCameraOpen(it)
        }
    }

    override fun onBackPressed() {
        // The page handles back first; only an unhandled press closes the Activity.
        if (getCurrentPage().onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * 在指定w/h比例下获取最大的可预览范围，调用 startCamera()
     * @param previewWidth 预览的宽
     * @param previewHeight 预览的高
     */
    fun startCameraRatio(previewWidth: Int, previewHeight: Int, captureMaxWidth: Int = -1, captureMaxHeight: Int = -1) {
        val container = findViewById<FrameLayout>(R.id.ocr_camera_container)

        // A width of 0 means the container is not laid out yet, so the call is retried once the
        // queued runnable runs after layout.
        if (container.width == 0) {
            container.post {
                startCameraRatio(previewWidth, previewHeight, captureMaxWidth, captureMaxHeight)
            }
            return
        }

        val width = container.width
        // The multiply runs before the division, so the ratio is kept. With a container 1080 wide
        // and a 720x1280 ratio this gives 1080*1280/720 = 1920.
        startCamera(width, (width.toLong() * previewHeight / previewWidth).toInt(), captureMaxWidth, captureMaxHeight)
    }

    fun startCameraFullScreen(captureMaxWidth: Int = -1, captureMaxHeight: Int = -1) {
        val container = findViewById<FrameLayout>(R.id.ocr_camera_container)

        // Same retry as startCameraRatio until the container has a width.
        if (container.width == 0) {
            container.post {
                startCameraFullScreen(captureMaxWidth, captureMaxHeight)
            }
            return
        }

        // Passing the container's own size as the ratio makes the preview exactly container-sized:
        // 1080x2160 gives 1080*2160/1080 = 2160.
        startCameraRatio(
            previewWidth = container.width,
            previewHeight = container.height,
            captureMaxWidth = captureMaxWidth,
            captureMaxHeight = captureMaxHeight
        )
    }

    /**
     * 打开相机
     * 1. preview 大小用于让相机预览跟展示预览的区域范围一致；
     * 2. 拍摄出来的图片大小受 captureMaxWidth, captureMaxHeight 限制；
     * @param previewWidth preview 的最大宽度
     * @param previewHeight preview 的最大高度
     */
    private fun startCamera(previewWidth : Int = -1, previewHeight : Int = -1, captureMaxWidth : Int = -1, captureMaxHeight : Int = -1) {
        // Calls while opening or opened are ignored, so repeated start requests from a page are
        // harmless.
        if (cameraOpen) {
            if (U.isDebugAPK()) {
                Log.e(TAG, "相机已经打开")
            }
            return
        }

        // No reopen while a shutter tap is still waiting for its image.
        if (state == State.TAKE_PICTURE_WAIT) {
            if (U.isDebugAPK()) {
                Log.e(TAG, "等待拍照结果中")
            }
            return
        }

        // Both preview sizes default to -1, so a call that omits them throws here.
        if (previewWidth < 0 || previewHeight < 0) {
            throw IllegalArgumentException("不支持")
        }

        // OPENING is set before the permission request, so calls made while the request is pending
        // return at the cameraOpen check.
        setState(State.OPENING)

        // 移除旧的相机View
        mCurrentCameraView?.let { oldValue ->
            val layout = findViewById<FrameLayout>(R.id.ocr_camera_container)
            // The previous view is detached from the container before a new one is built.
            layout.removeView(oldValue)
        }

        // Built now but run only after the permission is granted. The new view is added at index 0
        // so it sits beneath the container's other children, and the buffer record is cleared so
        // no buffer from an older camera is reused.
        val startRunnable = {
            val newValue = CameraView(this)
            init(newValue)
            mCurrentCameraView = newValue
            val layout = findViewById<FrameLayout>(R.id.ocr_camera_container)
            layout.addView(newValue, 0)

            newValue.setPreviewSize(previewWidth, previewHeight)

            // 设置用于拍摄的画面的分辨率
            newValue.setCaptureMaxSize(captureMaxWidth, captureMaxHeight)

            cameraPreviewFrameCallbackBufferRecord = Pair(null, null)

            newValue.setPreviewCallbackWithBuffer(object : YUVPreviewFrameDataWithBufferCallback() {
                override fun onPreviewFrame(data: ByteArray, camera: Camera) {
                    // The page returns whether it re-added the buffer; when it did not, a fresh
                    // array of the frame's size is recorded with the camera so a page switch can
                    // add it back.
                    val needReAddBuffer =
                            getCurrentPage().onUpdateCameraPreviewFrameDataAfterOpened(data, camera)

                    if (!needReAddBuffer) {
                        cameraPreviewFrameCallbackBufferRecord = Pair(camera, ByteArray(data.size))
                    }
                }
            })

            newValue.addCameraKitListener(object : CameraKitEventListener {
                override fun onEvent(event: CameraKitEvent?) {
                    if (U.isDebugAPK()) {
                        Log.e("camera", "onEvent:$event")
                    }

                    // Events after stop or during teardown are ignored so no UI is touched on a
                    // hidden page.
                    if (isUiStop || isFinishing || isDestroyed) {
                        return
                    }

                    when (event?.type) {
                        "CKCameraOpenedEvent" -> {
                            // 打开相机成功后，启用一些按钮的点击事件
                            try {
                                // State becomes OPENED before cameraUI so pages notified there
                                // already see the camera as open; any exception is printed and
                                // does not crash.
                                setState(State.OPENED)
                                cameraUI()

                                // 监听环境亮度
                                registerLightSensor()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        "CKCameraStoppedEvent" -> {
                        }
                    }
                }

                override fun onError(error: CameraKitError?) {
                    if (U.isDebugAPK()) {
                        Log.e("camera", "onError:$error")
                    }

                    when (error?.type) {

                        "CameraKitOpenError" -> {
                            // pauseCamera closes the view and sets OPENED_PAUSE only if the page
                            // allows it; recoverCamera then lets the page reopen it.
                            pauseCamera()

                            recoverCamera()
                        }
                        "CameraKitOpenSettingParamError" -> {
                        }
                        "CameraKitCloseError" -> {
                        }
                    }

                }

                override fun onImage(image: CameraKitImage?) {
                    if (U.isDebugAPK()) {
                        Log.e("camera", "onImage:$image")
                    }
                }

            })
            newValue.start()
        }

        // A new request starts only when none is pending and the tip dialog is not on screen. A
        // grant runs startRunnable; a denial shows the tip dialog, which keeps the flag set.
        if (!permissionTipFlag && (permissionTipDialog?.isShowing != true)) {
            permissionTipFlag = true
            PermissionRequester.request(this, Manifest.permission.CAMERA) { hasPermission ->
                permissionTipFlag = false
                if (hasPermission) {
                    startRunnable.invoke()
                } else {
                    permissionTipDialog = showPermissionTipDialog()
                }
            }
        }
    }

    /**
     * 关闭相机
     */
    fun closeCamera() {
        // Controls are locked before teardown so no tap reaches a view that is being removed.
        enableAllButton(false)
        enablePageScroll(false)

        // Cleared so a later page switch cannot hand a buffer to a stopped camera.
        cameraPreviewFrameCallbackBufferRecord = Pair(null, null)

        mCurrentCameraView?.let {
            unregisterLightSensor()
            it.stop()
            findViewById<FrameLayout>(R.id.ocr_camera_container).removeView(it)
            mCurrentCameraView = null
        }

        // State returns to INIT even when no view existed.
        setState(State.INIT)
    }

    internal fun recoverCamera() {
        // The current page decides whether and how the camera comes back.
        if (getCurrentPage().onAllowRecoverCamera()) {
            getCurrentPage().onRecoverCamera()
        }
    }

    internal fun pauseCamera() {
        if (getCurrentPage().onAllowPauseCamera()) {
            getCurrentPage().onPauseCamera()
            // closeCamera sets INIT, so OPENED_PAUSE must be set after it to be the final state.
            closeCamera()
            setState(State.OPENED_PAUSE)
        }
    }

    /**
     * 初始化相机配置
     * @param cameraView 相机View
     */
    internal fun init(cameraView: CameraView) {
        // Sets facing, flash, focus, capture method, cropping, focus marker, pinch zoom, zoom
        // level, permissions and orientation handling on each new view before it starts.
        cameraView.setFacing(0) // 后置摄像头
        cameraView.setFlash(0) // 关闭闪光灯
        cameraView.setFocus(1)
        cameraView.setMethod(0) // method 用于控制图片生成的方式
        cameraView.setCropOutput(true) // 默认以预览的尺寸进行图片裁剪

        cameraView.setShowFocusMarkerLayout(false) // 对焦时不显示圈圈

        cameraView.setPinchToZoom(false) // 是否允许两根手指的交互放大
        cameraView.setZoom(1f) // 设置默认的放大倍数

        cameraView.setPermissions(2)
        // 不自适应横竖屏
        cameraView.isWatchDeviceOrientationChange(false)
    }

    fun launchTask(task: Task): Int {
        // Returns whatever Int the worker gives back for the queued task.
        return worker.launchTask(task)
    }

    /**
     * 获取camera是否正常使用
     */
    fun isCameraStarted(): Boolean {
        // False while no camera view exists.
        return mCurrentCameraView?.isStarted ?: false
    }

    /**
     * 获取相机View的宽度
     */
    fun getCameraViewWidth(): Int {
        // 0 while no camera view exists; the same holds for the height below.
        return mCurrentCameraView?.width ?: 0
    }

    /**
     * 获取相机View的高度
     */
    fun getCameraViewHeight(): Int {
        return mCurrentCameraView?.height ?: 0
    }

    fun updateCenterTitleView(isVisible: Boolean, text: String?, onTitleClickListener: View.OnClickListener? = null) {
        findViewById<FrameLayout>(R.id.ocr_title_text_container).visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<OKTextView>(R.id.ocr_camera_tv_center_title).text = text

        // A null listener leaves any earlier one in place.
        if (onTitleClickListener != null) {
            findViewById<LinearLayout>(R.id.ocr_camera_title_text_click_container).setOnClickListener(onTitleClickListener)
        }
    }

    fun getBackView(): ImageView {
        return findViewById(R.id.ocr_camera_close)
    }

    fun cameraBottomButtonsContainerVisibility(isVisible: Boolean) {
        findViewById<RelativeLayout>(R.id.ocr_camera_rl_buttons).visibility =
                if (isVisible) View.VISIBLE else View.GONE
    }

    fun cameraPrimaryButtonVisibility(isVisibility: Boolean) {
        val v = if (isVisibility) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.ocr_camera_iv_take_picture).visibility = v
        // The shutter and flash buttons are shown or hidden together.
        findViewById<ImageView>(R.id.ocr_camera_flash_toggle).visibility = v
    }

    private fun enableAllButton(enable: Boolean) {
        // Only the shutter and flash buttons are affected; the close button stays enabled.
        findViewById<ImageView>(R.id.ocr_camera_iv_take_picture).isEnabled = enable
        findViewById<ImageView>(R.id.ocr_camera_flash_toggle).isEnabled = enable
    }

    fun enablePageScroll(enable: Boolean) {
        // Enables or disables the tab; pager swiping is set off for both values and only
        // onStartScrollPage turns it on.
        findViewById<OcrCameraTabLayout>(R.id.ocr_camera_tab).setEnabled(enable)

        findViewById<OcrViewPager>(R.id.ocr_camera_vp).setScroll(false)
    }

    fun showLoading() {
        loadDialog.show()
    }

    fun dismissLoading() {
        loadDialog.dismiss()
    }

    internal fun registerLightSensor() {
        if (lightSensorManager == null) {
            // Built once with a threshold of 15; each reading updates isLight and may show the
            // dim-light toast.
            lightSensorManager = LightSensorManager(applicationContext, lightCriticalValue = 15f) {
                Log.e(TAG, "光线感应  isLight:$it")
                isLight = it

                // 当环境太暗了，但是闪光灯是关闭的时候，会提示用户打开
                checkAutoOpenFlash()
            }
        }

        // Runs on every open, including when the manager already existed.
        lightSensorManager?.register()
    }

    private fun unregisterLightSensor() {
        lightSensorManager?.unregister()
    }

    /**
     * 检查用户是否需要打开闪光灯
     */
    private fun checkAutoOpenFlash() {
        // 当环境太暗了，但是手电筒没有打开的时候，会提示用户打开
        if (!isLight && mCurrentCameraView?.flash != 3) {
            // Shown when the sensor reports dim light and the flash value is anything but 3, the
            // value flashToggle treats as on.
            toast("光线较暗，图片识别困难，建议打开手电筒")
        }
    }

    /**
     * 开关闪光灯
     */
    private fun flashToggle() {
        // Switches between 0 and 3 and keeps the icon's selected state in step; any other value is
        // only logged and left as is.
        when(mCurrentCameraView?.flash) {
            3 -> {
                mCurrentCameraView?.flash = 0
                findViewById<ImageView>(R.id.ocr_camera_flash_toggle).isSelected = false
            }
            0 -> {
                mCurrentCameraView?.flash = 3
                findViewById<ImageView>(R.id.ocr_camera_flash_toggle).isSelected = true
            }
            else -> {
                Log.e(TAG, "未知的手电筒状态, flash:${mCurrentCameraView?.flash}")
            }
        }
    }

    private fun showPermissionTipDialog(): Dialog? {
        // Set again so startCamera makes no new request while this dialog is up.
        permissionTipFlag = true
        val doubleButtonDialogInfo = OkayDoubleButtonDialogInfo(this).apply {

            setOnLeftClick {
                permissionTipFlag = false

                it.dismiss()

                // The dialog cannot be cancelled, so leaving with the left button ends the page.
                finish()
            }

            setOnRightClick {
                permissionTipFlag = false

                it.dismiss()

                // Opens the app's system settings; coming back runs onStart, which tries
                // recoverCamera again.
                U.jumpToAppSystemSetting(this@OCR_CameraActivity)
            }

            title = "温馨提示"
            content = """
            您的相机功能好像有问题哦～
            去"设置>权限>相机"开启一下吧
        """.trimIndent()

            buttonTextLeft = "取消"
            buttonTextRight = "去设置"
            cancelAble = false
        }
        return getOkayDialog().showDoubleButtonDialog(doubleButtonDialogInfo)
    }

    /**
     * Only builds the path in the app cache directory; no file is created.
     */
    fun getCacheFile(fileName: String) = File(GlobalApplication.getApplication().cacheDir, fileName)
}
