/*
 * Runs a two-page OCR camera screen: a pager holds a Clap fragment and a JK instruction fragment,
 * and the activity owns the shared CameraView, flash, light and level sensors, bottom buttons and
 * a floating JK entry overlay, which the pages drive through its public methods. The state field
 * is changed only through setState, and it decides whether the camera counts as open, which gates
 * camera starts, entry toggling and UI refresh. onCreate picks the page and builds the pager and
 * entry. onStart then asks the current page to recover its camera, and onStop pauses and closes
 * it. A photo reaches the page in one of two ways: from captureImage after the shutter sets
 * TAKE_PICTURE_WAIT, or from the system image picker through onActivityResult; both paths set
 * TAKE_PICTURE before handing the image over.
 */
package com.lorvavik.jx.ocr.view

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import com.lorvavik.borderdetection.BitmapDetector
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.internal.HorizontallySensorManager
import com.lorvavik.jx.ocr.internal.LightSensorManager
import com.lorvavik.jx.ocr.internal.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.ocr.internal.RemindDialog
import com.lorvavik.jx.ocr.internal.jumpToAppSystemSetting
import com.lorvavik.jx.ocr.internal.logE
import com.lorvavik.jx.ocr.internal.logI
import com.lorvavik.jx.ocr.internal.screen.ImmersiveHelper
import com.lorvavik.jx.ocr.internal.screen.PxScaleCore
import com.lorvavik.jx.ocr.internal.screen.ScreenHelper
import com.lorvavik.jx.ocr.internal.screen.adaptPxUI
import com.lorvavik.jx.ocr.internal.screen.getContentView
import com.lorvavik.jx.ocr.model.http.OcrEntryHttp
import com.lorvavik.jx.ocr.util.Guide
import com.lorvavik.jx.ocr.util.OcrCameraGuideHelper
import com.lorvavik.jx.ocr.util.OcrLifecycleResourceProvider
import com.lorvavik.jx.ocr.view.dialog.ExamplesDialogFragment
import com.lorvavik.jx.ocr.view.entry.OcrEntryPage
import com.lorvavik.jx.ocr.work.OcrTask
import com.lorvavik.jx.ocr.work.OcrWorker
import com.lorvavik.phone.bridge.http.HttpCancel
import com.lorvavik.phone.bridge.internal.expandTouchArea
import com.lorvavik.phone.bridge.internal.isVisible as isVisibleView
import com.lorvavik.phone.bridge.internal.newLoading
import com.lorvavik.phone.bridge.internal.requestPermission
import com.lorvavik.phone.bridge.internal.setOnClickListener2
import com.lorvavik.phone.bridge.internal.setVisibleOrGone
import com.lorvavik.phone.bridge.internal.visible
import com.lorvavik.phone.ocr.api.OCRApi
import com.wonderkiln.camerakit.CameraKitEventCallback
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraView
import com.wonderkiln.camerakit.PhotoCorrector
import kotlinx.android.synthetic.main.ocr_activity_camera.*
import java.io.File

internal class OcrCameraActivity : OcrBaseActivity() {
    /**
     * Elapsed-realtime stamp taken in takePicture; the capture callback subtracts it to log how
     * long the shot took.
     */
    private var captureStartTime = 0L
    /**
     * True while a camera permission request or the camera permission tip dialog is pending, and
     * startCamera skips asking again while it is set. It is cleared when the request returns or
     * when a tip dialog button is pressed.
     */
    private var cameraPermissionTipFlag = false

    /**
     * 权限提示框
     */
    private var permissionTipDialog: Dialog? = null

    /**
     * 加载框
     */
    private val loadDialog by lazy { newLoading(this) }

    /**
     * 以教空指令页启动时为 true，此时从入口返回会直接关闭页面
     */
    var defaultJK = false

    /**
     * 以教空指令页启动时为 true，首次进入强制打开入口
     */
    var forceOpenEntryForFirst = false

    /**
     * 入口打开时按返回：true 仅关闭入口，false 走 [checkAndDoBackForJK]
     */
    var jkSelected = false

    /**
     * 关闭入口时是否需要补做相机界面的初始化
     */
    var needShowCameraUIWhenCloseEntry = false

    /**
     * True from onStop until the next onStart, and allowOpenCamera refuses while it is set. It
     * flips before pauseCamera runs and before super.onStart, so callbacks made inside those calls
     * already see the new value.
     */
    var isActivityStop = false
    /**
     * Executes OcrTask objects handed in through launchTask and is quit in onDestroy.
     */
    private val worker = OcrWorker()
    /**
     * Cancel handle for the fetchHasJk request in checkJkEntryStatus; it is cancelled in
     * onDestroy.
     */
    private val hasJkCancelHandler = HttpCancel()

    /**
     * 跟随页面生命周期的资源提供者
     */
    val resourceProvider = OcrLifecycleResourceProvider(this, lifecycle)
    /**
     * The CameraView currently inside ocr_camera_container, or null while closed. closeCamera
     * stops, removes and nulls it. Every flash, focus and size access uses a safe call, so those
     * accesses do nothing while it is null.
     */
    var mCurrentCameraView: CameraView? = null
    /**
     * Starts CLOSED and is written only by setState. OPENING and OPENED count as open for
     * isOpenCamera; any other state does not.
     */
    private var state: CameraState = CameraState.CLOSED

    /**
     * 预览帧回调所用的相机与缓冲区，用于重新添加 callback buffer
     */
    var cameraPreviewFrameCallbackBufferRecord: Pair<Camera?, ByteArray?> =
        null to null

    /**
     * Text for the centre title; updateCenterTitleView shows the expand arrow only when this text
     * is non-empty and the current page is 教空指令.
     */
    var titleStr: String? = null
    /**
     * Filled in initView. List positions line up with the OcrEntryPage.Index.get() values, which
     * changePage(pageIndex.get()) relies on. currentPage reads this list, so nothing may query the
     * current page before initView.
     */
    lateinit var fragments: List<OcrBaseCameraFragment>
    /**
     * Created on first use, which is prepareEntry during onCreate; onDestroy hides and destroys
     * it.
     */
    val entryPage: OcrEntryPage by lazy { OcrEntryPage(this) }
    /**
     * Page chosen at creation from saved state, the launch extra or Clap, and this class writes it
     * only in onCreate. It also decides whether the JK entry button shows in cameraUI and after
     * the image picker returns.
     */
    var pageIndex = DEFAULT_PAGE_INDEX
    /**
     * Last examples dialog shown from tv_example, kept so the red-point observer and
     * checkJkEntryStatus can toggle its JK item later.
     */
    var examplesDialogFragment: ExamplesDialogFragment? = null
    /**
     * Always set to false in initView, so the tab strip starts hidden.
     */
    private var initTabVisible = false

    /**
     * While either showed flag is true, onBackPressed clicks the matching guide view instead of
     * handling back any further.
     */
    var guideMarkShowed = false
    var guideMarkView: View? = null
    var guideEditShowed = false
    var guideEditView: ViewGroup? = null

    /**
     * Switches to the first fragment whose getTitle() equals title; an unknown title, or the
     * current page's own title, does nothing. For example, on 随手拍 with title 教空指令, it finds the JK
     * fragment and calls changePage with its position.
     */
    fun changePageByTitle(@Suppress("SameParameterValue") title: String) {
        // 已经是该页面则不切换
        if (currentPage.getTitle() == title) return
        for ((index, fragment) in fragments.withIndex()) {
            if (fragment.getTitle() == title) {
                changePage(index)
                return
            }
        }
    }

    /**
     * Flash is turned off before switching so the torch does not carry over to the new page;
     * smoothScroll false jumps without animation.
     */
    private fun changePage(index: Int) {
        closeFlash()
        ocr_camera_vp.setCurrentItem(index, false)
    }

    /**
     * Fragment at the pager's current position; throws if fragments is not initialized yet.
     */
    val currentPage
        get() = fragments[ocr_camera_vp.currentItem]

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // If the page consumes the event, true is returned and the activity's default handling is
        // skipped.
        return if (!currentPage.onDispatchKeyEvent(event)) {
            super.dispatchKeyEvent(event)
        } else {
            // 如果页面处理了，就不再往下走了
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 不恢复系统保存的 Fragment 状态
        savedInstanceState?.remove("android:support:fragments")
        // The fragment library keeps that state inside the saved-state registry's bundle.
        savedInstanceState?.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")
            ?.remove("android:support:fragments")

        // The stripping above must happen before super.onCreate, which is where fragment state is
        // restored; the pager then gets fresh instances from initFragments.
        super.onCreate(savedInstanceState)
        // Scaling is initialised before initView, which calls adaptPxUI and
        // PxScaleCore.getScaleWidth.
        PxScaleCore.init(this)

        // 沉浸式状态栏
        ImmersiveHelper.compatImmersiveStatusBar(this)

        setContentView(R.layout.ocr_activity_camera)

        // Runs after setContentView because the blank bar is attached to the content view.
        adaptNotch()

        // Saved state wins, then the launch extra, then Clap, and only the extra path sets the JK
        // flags. A fresh launch with INDEX_JK gives defaultJK = true and forceOpenEntryForFirst =
        // true. A recreated activity restoring INDEX_JK leaves both false.
        pageIndex = (savedInstanceState?.getSerializable(KEY_PAGE_INDEX_SAVE) as? OcrEntryPage.Index)
            ?: (intent.getSerializableExtra(KEY_PAGE_INDEX) as? OcrEntryPage.Index)?.also {
                val isJK = (it == OcrEntryPage.Index.INDEX_JK)
                defaultJK = isJK
                forceOpenEntryForFirst = isJK
            } ?: DEFAULT_PAGE_INDEX

        initView()
        initListener()
        initData()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only a JK request is acted on; any other index in a new intent is ignored. The
        // comparison is against the page index set at creation, and defaultJK and
        // forceOpenEntryForFirst are not changed here.
        val pageIndex = intent?.getSerializableExtra(KEY_PAGE_INDEX) as? OcrEntryPage.Index
        if (pageIndex == OcrEntryPage.Index.INDEX_JK && this.pageIndex != pageIndex) {
            changePageByTitle("教空指令")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under its own key so a recreated activity reopens this page through the
        // saved-state branch of onCreate, skipping the JK launch flags.
        outState.putSerializable(KEY_PAGE_INDEX_SAVE, pageIndex)
    }

    fun launchTask(task: OcrTask): Int {
        return worker.launchTask(task)
    }

    private fun adaptNotch() {
        // 刘海屏时补一个状态栏占位条
        if (ScreenHelper.hasNotchInScreen(this)) {
            ImmersiveHelper.fixFullScreenForImmersiveByAttachStatusBlankBar(
                this,
                Color.BLACK,
                getContentView()
            )
        }
    }

    override fun onStart() {
        // Cleared before super.onStart so fragments starting inside it already see the activity as
        // running; recoverCamera then lets the current page decide whether to reopen.
        isActivityStop = false
        super.onStart()
        recoverCamera()
    }

    override fun onStop() {
        // Set before pauseCamera so anything checking allowOpenCamera during the pause refuses to
        // reopen.
        isActivityStop = true
        pauseCamera()
        super.onStop()
    }

    override fun onDestroy() {
        // Teardown order: close the loading dialog, cancel the pending JK request, hide and then
        // destroy the entry page, and stop the worker before the base class destroys the activity.
        dismissLoading()
        hasJkCancelHandler.cancel()
        permissionTipDialog = null
        entryPage.hide()
        entryPage.destroy()
        worker.quit()
        super.onDestroy()
    }

    private fun initView() {
        // 界面适配
        adaptPxUI {
            this@OcrCameraActivity.getContentView() == this
        }

        fragments = initFragments()
        initTabVisible = false
        ocr_camera_tab.visibility = if (initTabVisible) View.VISIBLE else View.GONE
        // Serves the fixed fragment list; because onCreate dropped the saved fragment state, these
        // instances are the ones the pager attaches.
        ocr_camera_vp.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): OcrBaseCameraFragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return fragments[position].getTitle()
            }
        }
        // The offscreen limit equals the number of fragments, so every page stays alive while
        // another is shown.
        ocr_camera_vp.offscreenPageLimit = fragments.size
        // Selects the start page before the tab is bound and the entry is prepared. There is no
        // camera view yet, so the closeFlash inside changePage only resets the toggle's selected
        // state.
        changePage(pageIndex.get())
        prepareEntry()
        ocr_camera_tab.bindViewPager(ocr_camera_vp, OcrPageSelectedListener(this))
        ocr_camera_vp.setScroll(false)
        ocr_camera_close.expandTouchArea(PxScaleCore.getScaleWidth(15))
    }

    /**
     * ArrayList.add(index, element) throws IndexOutOfBoundsException unless index ≤ size, so
     * INDEX_CLAP.get() must be 0. For the list positions to match the index values afterwards,
     * INDEX_JK.get() must then be 1.
     */
    private fun initFragments(): List<OcrBaseCameraFragment> {
        val fragments = ArrayList<OcrBaseCameraFragment>()
        fragments.add(
            OcrEntryPage.Index.INDEX_CLAP.get(),
            OcrClapFragment()
        )
        fragments.add(
            OcrEntryPage.Index.INDEX_JK.get(),
            OcrJkInstructionFragment()
        )
        return fragments
    }

    private fun initListener() {
        // Runs only when the page allows a shot. The wait state makes startCamera refuse and lets
        // the capture callback accept the image. The buttons stay disabled until something such as
        // cameraUI enables them again.
        ocr_camera_iv_take_picture.setOnClickListener2 {
            if (currentPage.onAllowTakePicture()) {
                setState(CameraState.TAKE_PICTURE_WAIT)
                enableAllButton(false)
                enablePageScroll(false)
                takePicture()
            }
        }

        ocr_camera_flash_toggle.setOnClickListener {
            // Ignored when no camera view exists.
            if (mCurrentCameraView != null) {
                flashToggle()
            }
        }

        ocr_camera_close.setOnClickListener {
            onBackPressed()
        }

        // x and y are multiplied by the pager's right and bottom edges, so they arrive as
        // fractions. With the pager at its parent's origin and a size of 1080×1920, a tap reported
        // as (0.5, 0.5) focuses at (540, 960).
        ocr_camera_vp.onSingleTapConfirmed { x, y ->
            mCurrentCameraView?.focus(x * ocr_camera_vp.right, y * ocr_camera_vp.bottom)
        }

        // The three scroll callbacks act only when the drag aimed at another page.
        ocr_camera_vp.onStartScrollPage { dragToOtherPage ->
            if (dragToOtherPage) {
                onStartScrollPage()
            }
        }

        ocr_camera_vp.onNoChangePageAfterScrolled { _, dragToOtherPage ->
            if (dragToOtherPage) {
                onNoChangePageAfterScrolled()
            }
        }

        ocr_camera_vp.onChangePageAfterScrolled { _, dragToOtherPage ->
            if (dragToOtherPage) {
                onChangePageAfterScrolled()
            }
        }

        ocr_camera_title_text_click_container.setOnClickListener2 {
            // Title taps matter only on the 教空指令 page, where they open the entry; other titles do
            // nothing.
            if (currentPage.onAllowClickTitle()) {
                when (currentPage.getTitle()) {
                    "教空指令" -> showEntry()
                }
            }
        }

        ocr_camera_image_chooser.setOnClickListener2(l = WriteStorageClickListener(this))
        ocr_jk_camera_entry_container.setOnClickListener2 {
            // Switching to 教空指令 is allowed only while the camera is opening or open.
            if (isOpenCamera()) {
                changePageByTitle("教空指令")
            }
        }

        OCRApi.jKRedPointHelper.observe(this, Observer<Int> {
            // A null or non-zero count shows both the entry button and its dot. Zero hides only
            // the dot and leaves the entry button as checkJkEntryStatus set it. The examples
            // dialog, if there is one, follows the same flag.
            val visible = (it == null || it != 0)
            if (visible) {
                ocr_jk_camera_entry.visibility = View.VISIBLE
                ocr_jk_camera_entry_red_point.visibility = View.VISIBLE
            } else {
                ocr_jk_camera_entry_red_point.visibility = View.GONE
            }
            examplesDialogFragment?.setOcrJkVisible(visible)
        })

        tv_example.setOnClickListener2 {
            // The examples dialog lists the JK item only when both the entry icon and its
            // container are visible; the new fragment replaces the stored one.
            val jkVisible = ocr_jk_camera_entry.isVisibleView() && ocr_jk_camera_entry_container.isVisibleView()
            val dialogFragment = ExamplesDialogFragment.newInstance(jkVisible)
            dialogFragment.show(supportFragmentManager)
            examplesDialogFragment = dialogFragment
        }

        // 拦截点击，避免穿透到下层
        ocr_cl_edit_title_bar.setOnClickListener(EmptyClickListener)
    }

    private fun onStartScrollPage() {
        enableAllButton(false)
        enablePageScroll(false)
        // enablePageScroll(false) forces setScroll(false), so setScroll(true) must come after it
        // to let the drag continue; buttons stay off until the scroll ends.
        ocr_camera_vp.setScroll(true)
        currentPage.onStartScrollPage()
    }

    /**
     * The drag ended on the same page, so the controls are enabled again and that page is told it
     * stays current.
     */
    private fun onNoChangePageAfterScrolled() {
        enableAllButton(true)
        enablePageScroll(true)
        currentPage.onScrollPageEndAndKeepCurrentPage()
    }

    /**
     * The drag landed on another page; only the controls are enabled again here.
     */
    private fun onChangePageAfterScrolled() {
        enableAllButton(true)
        enablePageScroll(true)
    }

    private fun initData() {
        BitmapDetector.getInstance().buildImageDetector(application, true)
    }

    private fun takePicture() {
        // cameraUI shows the example and the JK entry again on the next camera open, and
        // onActivityResult restores them when picking is cancelled or fails.
        tv_example.visibility = View.GONE
        ocr_jk_camera_entry_container.visibility = View.GONE
        captureStartTime = SystemClock.elapsedRealtime()
        // The image is dropped if the activity is going away or if the state left
        // TAKE_PICTURE_WAIT in the meantime, for example through a pause or close. Otherwise
        // TAKE_PICTURE is set before the page receives the image.
        mCurrentCameraView?.captureImage(CameraKitEventCallback<CameraKitImage> { image ->
            if (!isFinishing && !isDestroyed && state == CameraState.TAKE_PICTURE_WAIT) {
                setState(CameraState.TAKE_PICTURE)
                currentPage.onTakePicture(image)
                Log.e(TAG, "imageCaptured() ,总耗时: ${SystemClock.elapsedRealtime() - captureStartTime}ms")
            }
        })
    }

    /* ------------ 手机传感器 start ------------ */
    private fun registerLightSensor() {
        // The manager is built once with the application context and reused on later
        // registrations.
        if (lightSensorManager == null) {
            lightSensorManager = LightSensorManager(applicationContext, 15.0f, LightSensorCallback(this))
        }
        lightSensorManager?.register()
    }

    /**
     * 隐藏光线提示
     */
    private fun hideLightTip() {
        ocr_camera_light_tip?.removeCallbacks(null)
        (ocr_camera_light_tip ?: return).isVisible = false
    }

    private fun unregisterLightSensor() {
        // Stopping the light sensor also hides its tip and turns the flash off, so no torch stays
        // on while the sensors are down.
        lightSensorManager?.unregister()
        hideLightTip()
        closeFlash()
    }

    private var lightSensorManager: LightSensorManager? = null

    private fun registerHorizontallySensor() {
        // Each reading stores the level flag and shows the tip only when the phone is not
        // horizontal and the camera is opening or open.
        if (horizontallySensorManager == null) {
            val callback: (Boolean) -> Unit = {
                isHorizontally = it
                ocr_camera_horizontally_tip.visibility =
                    if (!isHorizontally && isOpenCamera()) View.VISIBLE else View.GONE
            }
            horizontallySensorManager =
                HorizontallySensorManager(applicationContext, 200L, callback)
        }
        horizontallySensorManager?.register()
    }

    private fun unregisterHorizontallySensor() {
        horizontallySensorManager?.unregister()
        (ocr_camera_horizontally_tip ?: return).isVisible = false
    }

    private var horizontallySensorManager: HorizontallySensorManager? = null

    private var isHorizontally = false
    /* ---------- 手机传感器 end ------------ */

    var isLight = false

    /**
     * 相机打开后，开启传感器并设置默认界面
     */
    fun cameraUI() {
        // Sensors start here; closeCamera and showEntry stop them, and hideEntry restarts them
        // when the camera is OPENED.
        registerLightSensor()
        registerHorizontallySensor()

        // 默认关闭闪光灯
        mCurrentCameraView?.flash = 0
        ocr_camera_flash_toggle.visibility = View.VISIBLE
        closeFlash()
        ocr_camera_iv_take_picture.visibility = View.VISIBLE
        // Controls become usable here, undoing the disabling done by closeCamera, the shutter and
        // the start of a scroll.
        enableAllButton(true)
        enablePageScroll(true)

        // The page is told about the view's layout before it is told the camera is open.
        mCurrentCameraView?.let {
            currentPage.onCameraViewLayoutChanged(it)
            currentPage.onCameraOpen(it)
        }

        updateUIByEntryStatus()
        // 仅随手拍页显示教空指令入口
        ocr_jk_camera_entry_container.isVisible = pageIndex == OcrEntryPage.Index.INDEX_CLAP
        tv_example.visible()
    }

    override fun onBackPressed() {
        // Back is handled in this order: a forced first entry swallows it, and an open entry
        // either closes itself (jkSelected) or leaves the JK page. After that, visible guides are
        // dismissed by clicking them, then the page may consume the press, and only then does the
        // activity finish.
        if (forceOpenEntryForFirst) return
        if (openEntry) {
            if (jkSelected) {
                hideEntry()
            } else {
                checkAndDoBackForJK()
            }
            return
        }
        if (guideMarkShowed) {
            guideMarkView?.performClick()
            return
        }
        if (guideEditShowed) {
            guideEditView?.performClick()
            return
        }
        if (currentPage.onClosePressed()) {
            return
        }
        super.onBackPressed()
    }

    fun updateTitle() {
        // The title text stays as titleStr; only the 教空指令 page gets the expand arrow, and the
        // whole centre title is hidden while the entry is open.
        val jumpToJKEntryViewType = when (currentPage.getTitle()) {
            "随手拍" -> false
            "教空指令" -> true
            else -> false
        }
        updateCenterTitleView(!openEntry, jumpToJKEntryViewType, titleStr)
    }

    private fun updateUIByEntryStatus() {
        // The shade shows only when the camera is fully OPENED and the entry is closed.
        ocr_camera_shade.visibility =
            if (state == CameraState.OPENED && !openEntry) View.VISIBLE else View.GONE
        updateTitle()
    }

    fun startCameraRatio(
        previewWidth: Int,
        previewHeight: Int,
        captureMaxWidth: Int = -1,
        captureMaxHeight: Int = -1
    ) {
        // Before layout the container width is 0, so the call re-posts itself until a width
        // exists. The height keeps the preview ratio using integer math: width 1080 and a preview
        // of 3×4 give 1080 * 4 / 3 = 1440, and previewWidth must not be 0.
        if (ocr_camera_container.width == 0) {
            ocr_camera_container.post {
                startCameraRatio(
                    previewWidth,
                    previewHeight,
                    captureMaxWidth,
                    captureMaxHeight
                )
            }
            return
        }

        val width = ocr_camera_container.width
        val height = width * previewHeight / previewWidth

        startCamera(width, height, captureMaxWidth, captureMaxHeight)
    }

    fun startCameraFullScreen(captureMaxWidth: Int = -1, captureMaxHeight: Int = -1) {
        // Same layout wait as above; the container's own size is then passed as the ratio, so the
        // height comes back unchanged, e.g. 1080×1920 gives 1080 * 1920 / 1080 = 1920.
        if (ocr_camera_container.width == 0) {
            ocr_camera_container.post {
                startCameraFullScreen(captureMaxWidth, captureMaxHeight)
            }
            return
        }

        val width = ocr_camera_container.width
        val height = ocr_camera_container.height
        startCameraRatio(width, height, captureMaxWidth, captureMaxHeight)
    }

    /**
     * 预览宽高为负数时不支持
     */
    private fun startCamera(
        previewWidth: Int = -1,
        previewHeight: Int = -1,
        captureMaxWidth: Int = -1,
        captureMaxHeight: Int = -1,
    ) {
        // If the camera is opening or open, or a shot is pending, the call only logs and returns;
        // negative sizes throw.
        if (isOpenCamera()) {
            logE(TAG, CameraOpenedMessage)
            return
        }
        if (state == CameraState.TAKE_PICTURE_WAIT) {
            logE(TAG, WaitingPhotoMessage)
            return
        }
        if (previewWidth < 0 || previewHeight < 0) {
            throw IllegalArgumentException("不支持")
        }

        // OPENING is set before permission is asked, so a repeated call returns at the first guard
        // while the request is out.
        setState(CameraState.OPENING)

        mCurrentCameraView?.let {
            // Any previous view is removed from the container before a new one is started.
            ocr_camera_container.removeView(it)
        }

        // The camera turns OPENED when it reports itself open (CameraViewListener); if the entry
        // covers it then, cameraUI waits until setOpenEntry(false).
        val runStart = CameraStarter(this, previewWidth, previewHeight)

        // Permission is requested only when no request or tip dialog is pending. A grant runs the
        // starter. A denial shows the tip dialog and stores it, so later calls skip asking while
        // it is showing.
        if (!cameraPermissionTipFlag && (permissionTipDialog == null || permissionTipDialog?.isShowing == false)) {
            cameraPermissionTipFlag = true
            requestPermission(this, Manifest.permission.CAMERA) {
                cameraPermissionTipFlag = false
                if (it) {
                    runStart.invoke()
                } else {
                    permissionTipDialog = showCameraPermissionTipDialog()
                }
            }
        }
    }

    fun closeCamera() {
        // Controls are turned off first, and the recorded preview buffer is forgotten so
        // recoverCameraPreviewFrameCallbackBuffer has nothing to queue. Sensors stop before the
        // view is stopped and removed. The state ends as CLOSED even when no view existed.
        enableAllButton(false)
        enablePageScroll(false)
        // 清理上一帧数据
        cameraPreviewFrameCallbackBufferRecord = null to null
        mCurrentCameraView?.run {
            unregisterLightSensor()
            unregisterHorizontallySensor()
            this.stop()
            ocr_camera_container.removeView(this)
            mCurrentCameraView = null
        }
        setState(CameraState.CLOSED)
    }

    fun recoverCamera() {
        // Whether and how to reopen is left to the current page.
        if (currentPage.onAllowRecoverCamera()) currentPage.onRecoverCamera()
    }

    fun pauseCamera() {
        // After closeCamera sets CLOSED, the state is overwritten with OPENED_PAUSE so a pause can
        // be told apart from a full close; isOpenCamera still reports false.
        if (currentPage.onAllowPauseCamera()) {
            currentPage.onPauseCamera()
            closeCamera()
            setState(CameraState.OPENED_PAUSE)
        }
    }

    /**
     * Only configures the given view with the defaults below; it does not start the view or store
     * it in mCurrentCameraView.
     */
    fun init(cameraView: CameraView) {
        // 默认后置
        cameraView.facing = 0
        // 默认关闭闪光灯
        cameraView.flash = 0
        // 对焦模式
        cameraView.focus = 3
        // 拍照方式
        cameraView.method = 1
        // 相机输出按照预览的部分裁剪
        cameraView.cropOutput = true
        // 禁止双指缩放
        cameraView.pinchToZoom = false
        // 不缩放
        cameraView.zoom = 1.0f
        // 权限处理方式
        cameraView.permissions = 2
        // 关闭手机方向改变监听
        cameraView.isWatchDeviceOrientationChange(false)
    }

    fun isCameraStarted(): Boolean {
        return mCurrentCameraView?.isStarted ?: false
    }

    /**
     * Zero when no camera view is attached, for example before start or after closeCamera.
     */
    fun getCameraViewWidth(): Int = mCurrentCameraView?.width ?: 0

    fun getCameraViewHeight(): Int = mCurrentCameraView?.height ?: 0

    fun showEntry() {
        // setOpenEntry may refuse to open, for example when the camera is not open and no forced
        // first open is pending, so the sensors stop only if the entry really opened.
        if (openEntry) return
        setOpenEntry(true)
        if (openEntry) {
            // 入口打开时停止传感器
            unregisterLightSensor()
            unregisterHorizontallySensor()
        }
    }

    // ---------------------- 教空指令 ----------------------
    fun hideEntry() {
        // Sensors restart only when the entry really closed and the camera is fully OPENED; while
        // it is OPENING, they wait for cameraUI.
        if (!openEntry) return
        setOpenEntry(false)
        if (!openEntry && state == CameraState.OPENED) {
            // 关闭入口后重新启动传感器
            registerLightSensor()
            registerHorizontallySensor()
        }
    }
    // ---------------------- 教空指令 ----------------------

    fun checkAndDoBackForJK() {
        // After a JK launch, back from the entry leaves the screen; otherwise it returns to the
        // 随手拍 page.
        if (defaultJK) {
            finish()
        } else {
            jumpClap()
        }
    }

    private fun jumpClap() {
        changePageByTitle("随手拍")
    }

    private fun prepareEntry() {
        // The entry button's visibility is checked before the entry page is given its callback.
        checkJkEntryStatus()
        entryPage.prepare(OcrEntryCallbackImpl(this))
    }

    private fun checkJkEntryStatus() {
        // A pending red point shows the entry at once. Otherwise the server is asked, only hasJk
        // == 1 shows the entry, and failures are ignored. If the answer is no but a red point
        // arrived during the request, the check runs again and takes the first branch.
        if (OCRApi.jKRedPointHelper.redPointCount != 0) {
            ocr_jk_camera_entry.visibility = View.VISIBLE
            ocr_jk_camera_entry_red_point.visibility = View.VISIBLE
            examplesDialogFragment?.setOcrJkVisible(true)
        } else {
            OcrEntryHttp.fetchHasJk(hasJkCancelHandler, { _, hasJk ->
                val visible = hasJk == 1
                ocr_jk_camera_entry.visibility = if (visible) View.VISIBLE else View.GONE
                examplesDialogFragment?.setOcrJkVisible(visible)
                // 红点在请求期间出现时重新检查
                if (!visible && OCRApi.jKRedPointHelper.redPointCount != 0) {
                    checkJkEntryStatus()
                }
            }, { _, _ -> })
        }
    }

    private fun updateCenterTitleView(
        centerTitleViewVisibility: Boolean,
        jumpToJKEntryViewType: Boolean,
        titleStr: String?
    ) {
        // Example: with the entry closed on 教空指令 and a non-empty titleStr, both the title and the
        // arrow show; a null or empty titleStr hides the arrow even there.
        ocr_title_text_container.visibility =
            if (centerTitleViewVisibility) View.VISIBLE else View.GONE
        ocr_camera_tv_center_title.text = titleStr
        ocr_camera_iv_center_title_expand.visibility =
            if (jumpToJKEntryViewType && titleStr?.isNotEmpty() == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    fun cameraBottomButtonsContainerVisibility(isVisible: Boolean) {
        ocr_camera_rl_buttons.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * block becomes the close button's handler; passing null clears any earlier handler.
     */
    fun showEditingTitle(show: Boolean, block: (() -> Unit)? = null) {
        ocr_cl_edit_title_bar.visibility = if (show) View.VISIBLE else View.GONE
        if (block == null) {
            ocr_edit_close.setOnClickListener(null)
        } else ocr_edit_close.setOnClickListener { block() }
    }

    private fun enableAllButton(enable: Boolean) {
        ocr_camera_iv_take_picture.isEnabled = enable
        ocr_camera_flash_toggle.isEnabled = enable
        ocr_camera_image_chooser.isEnabled = enable
    }

    private fun enablePageScroll(enable: Boolean) {
        // 页面切换当前始终关闭
        ocr_camera_tab.isEnabled = false
        ocr_camera_vp.setScroll(false)
    }

    /**
     * loadDialog is created on first access, so the dismissal in onDestroy creates it if it was
     * never shown.
     */
    fun isLoading(): Boolean = loadDialog.isShowing()

    fun showLoading() {
        loadDialog.show()
    }

    fun dismissLoading() {
        loadDialog.dismiss()
    }

    fun recoverCameraPreviewFrameCallbackBuffer() {
        // 把记录的缓冲区重新交给相机
        val camera = cameraPreviewFrameCallbackBufferRecord.first ?: return
        val buffer = cameraPreviewFrameCallbackBufferRecord.second ?: return
        camera.addCallbackBuffer(buffer)
    }

    private fun showCameraPermissionTipDialog(): Dialog {
        // Both buttons clear the pending flag so a later startCamera may ask again. Cancel
        // finishes the activity, and the other button opens the app's system settings. The dialog
        // cannot be cancelled.
        cameraPermissionTipFlag = true
        val dialogBuilder = OkayDoubleButtonDialogInfo(this)
        dialogBuilder.onLeftClick = {
            cameraPermissionTipFlag = false
            it.dismiss()
            finish()
        }
        dialogBuilder.onRightClick = {
            cameraPermissionTipFlag = false
            it.dismiss()
            jumpToAppSystemSetting(this)
        }
        dialogBuilder.title = "温馨提示"
        dialogBuilder.content = "您的相机功能好像有问题哦～\n去\"设置>权限>相机\"开启一下吧"
        dialogBuilder.buttonTextLeft = "取消"
        dialogBuilder.buttonTextRight = "去设置"
        dialogBuilder.cancelAble = false
        return RemindDialog.TitleTwnBtnDialog(dialogBuilder).show()
    }

    fun jumpSysImageChooser() {
        // Wraps an image ACTION_PICK in a chooser; the result comes back in onActivityResult under
        // REQ_CODE_IMAGE_CHOOSER.
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "请选择图片")
        val pickIntent = Intent(Intent.ACTION_PICK, null)
        pickIntent.setDataAndType(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "image/*"
        )
        chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent)
        startActivityForResult(chooserIntent, REQ_CODE_IMAGE_CHOOSER)
    }

    fun showWritePermissionTipDialog() {
        // Unlike the camera tip dialog, this one neither touches cameraPermissionTipFlag nor
        // finishes the activity on cancel.
        val mDialogBuilder = OkayDoubleButtonDialogInfo(this)
        mDialogBuilder.onLeftClick = { it.dismiss() }
        mDialogBuilder.onRightClick = {
            it.dismiss()
            jumpToAppSystemSetting(this)
        }
        mDialogBuilder.title = "温馨提示"
        mDialogBuilder.content = "您的相册功能好像有问题哦～\n去\"设置>权限>相机\"开启一下吧"
        mDialogBuilder.buttonTextLeft = "取消"
        mDialogBuilder.buttonTextRight = "去设置"
        mDialogBuilder.cancelAble = false

        RemindDialog.TitleTwnBtnDialog(mDialogBuilder).show()
    }

    private fun flashToggle() {
        // Only the two values that openFlash and closeFlash write are toggled; any other value is
        // logged and left alone.
        when (mCurrentCameraView?.flash) {
            // 常亮
            3 -> {
                closeFlash()
            }
            // 关闭
            0 -> {
                openFlash()
            }
            else -> {
                Log.e(TAG, "未知的手电筒状态, flash:${mCurrentCameraView?.flash}")
            }
        }
    }

    private fun openFlash() {
        mCurrentCameraView?.flash = 3
        ocr_camera_flash_toggle.isSelected = true
    }

    private fun closeFlash() {
        mCurrentCameraView?.flash = 0
        ocr_camera_flash_toggle.isSelected = false
    }

    fun getCacheFile(fileName: String): File {
        // Returns a path inside the app cache directory; the file itself is not created here.
        val dir = cacheDir
        return File(dir, fileName)
    }

    internal fun showGuide(guide: Guide) {
        // Each guide helper decides whether its guide may show; Guide values other than Mark and
        // Edit are ignored.
        if (guide == Guide.Mark) {
            OcrCameraGuideHelper.showMarkGuideIfAllow(this, GuideMarkShowAction(this))
        } else if (guide == Guide.Edit) {
            OcrCameraGuideHelper.showEditGuideIfAllow(this, GuideEditShowAction(this))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CODE_IMAGE_CHOOSER) {
            // A cancelled pick leaves data null, so the hidden example and JK entry are restored
            // and nothing else happens.
            val uri = data?.data ?: run {
                // 未选择图片，恢复底部入口
                tv_example.visible()
                ocr_jk_camera_entry_container.setVisibleOrGone(pageIndex == OcrEntryPage.Index.INDEX_CLAP)
                return
            }
            val cursor = contentResolver.query(uri, null, null, null, null)
            try {
                val matrix = Matrix()
                // The path comes from the "_data" column. On SDK 29 and up, the rotation is read
                // from the "orientation" column; below that, PhotoCorrector reports a degree
                // through its listener, which rotates the matrix.
                if (cursor != null && cursor.moveToFirst()) {
                    val path = cursor.getString(cursor.getColumnIndex("_data"))
                    if (Build.VERSION.SDK_INT >= 29) {
                        matrix.postRotate(cursor.getInt(cursor.getColumnIndex("orientation")).toFloat())
                    } else {
                        PhotoCorrector.newInstance(path)
                            .setListener(PhotoCorrector.OnListener { degree -> matrix.postRotate(degree.toFloat()) })
                            .start()
                    }
                    // The decoded image is redrawn through the rotation matrix with filtering. A
                    // file that fails to decode yields null, and the resulting exception is
                    // handled by the catch below.
                    val bitmap = BitmapFactory.decodeFile(path).let {
                        Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, true)
                    }
                    // TAKE_PICTURE is set before the page gets the bitmap, matching the capture
                    // path.
                    setState(CameraState.TAKE_PICTURE)
                    currentPage.onImageChoose(bitmap)
                }
            } catch (e: Exception) {
                // 读取图片失败，恢复底部入口
                Log.e(TAG, "onActivityResult() 读取图片失败", e)
                tv_example.visible()
                ocr_jk_camera_entry_container.setVisibleOrGone(pageIndex == OcrEntryPage.Index.INDEX_CLAP)
            } finally {
                // The cursor is closed on every path, including failures.
                cursor?.close()
            }
        }
    }

    fun setState(state: CameraState) {
        // The field changes at once on the calling thread, while the shade and title refresh runs
        // on the UI thread.
        this.state = state
        logI("camera", StateLogMessage(state))

        runOnUiThread {
            updateUIByEntryStatus()
        }
    }

    /**
     * A forced first open may show the entry before the camera opens. Otherwise the camera must be
     * opening or open, and the activity must not be finishing.
     */
    private val canOperateEntry get() = (forceOpenEntryForFirst || isOpenCamera()) && !isFinishing

    val openEntry get() = !isFinishing && entryPage.isShowing()

    private fun setOpenEntry(value: Boolean) {
        // A request to open becomes a close when canOperateEntry is false. Opening clears the
        // force flag and the red point. Closing first runs a deferred cameraUI if one was flagged
        // and the camera is open. The bottom buttons show and are enabled only when the camera is
        // open and the entry is closed.
        val open = canOperateEntry && value
        if (open) {
            forceOpenEntryForFirst = false
            OCRApi.jKRedPointHelper.clearRedPoint()
            entryPage.show(ocr_fl_floating_camera_entry)
        } else {
            if (needShowCameraUIWhenCloseEntry) {
                needShowCameraUIWhenCloseEntry = false
                if (isOpenCamera()) {
                    cameraUI()
                }
            }
            entryPage.hide()
        }
        cameraBottomButtonsContainerVisibility(isOpenCamera() && !open)
        enableAllButton(isOpenCamera() && !open)
        updateUIByEntryStatus()
    }

    private fun isOpenCamera() = (state == CameraState.OPENED) || (state == CameraState.OPENING)

    /**
     * 页面未停止且相机未打开时允许打开相机
     */
    fun allowOpenCamera() = allowOpenCamera

    /**
     * Reopening needs the activity to be started and the camera to be neither opening nor open;
     * OPENED_PAUSE and CLOSED both allow it.
     */
    private val allowOpenCamera get() = !isActivityStop && !isOpenCamera()

    companion object {
        private const val TAG = "OcrCameraActivity"
        private const val KEY_PAGE_INDEX_SAVE = "key_page_index_save"
        private val DEFAULT_PAGE_INDEX = OcrEntryPage.Index.INDEX_CLAP

        // Request code that onActivityResult matches for the picker result.
        private const val REQ_CODE_IMAGE_CHOOSER = 3213

        /**
         * 目前两个入口 两个值空指令/随手拍
         */
        private const val KEY_PAGE_INDEX = "key_page_index"

        // 从外部启动OcrCameraActivity
        fun launch(context: Context, pageIndex: OcrEntryPage.Index = DEFAULT_PAGE_INDEX) {
            // Non-Activity contexts get FLAG_ACTIVITY_NEW_TASK; from an Activity, the transition
            // animation is turned off instead. The page index goes in as a Serializable extra that
            // onCreate and onNewIntent read.
            val intent = Intent(context, OcrCameraActivity::class.java)
            // 检查context是否是Activity
            val isActivityContext = context is Activity
            if (!isActivityContext) {
                // 非Activity需要加NEW_TASK flag,否则 Calling startActivity from outside of an Activity context requires the FLAG_ACTIVITY_NEW_TASK flag
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            intent.putExtra(KEY_PAGE_INDEX, pageIndex)

            context.startActivity(intent)

            if (isActivityContext) {
                // 去掉转场动画
                (context as Activity).overridePendingTransition(0, 0)
            }
        }
    }
}
