package com.lorvavik.jx.ocr.view

import android.hardware.Camera
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.module.base.ui.OkayBasePageFragment
import com.lorvavik.jx.ocr.work.Task
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraView
import java.io.File

abstract class OCR_BaseCameraFragment:OkayBasePageFragment() {
    companion object {
         const val TITLE_LEARNING_SITUATION="随手拍"
         const val TITLE_TASK="任务"
    }
    private var mCameraHost: OCR_CameraActivity? = null
    val TAG:String=this::class.java.simpleName

    /**
     * The host is resolved only when the activity is an OCR_CameraActivity; otherwise every
     * host-forwarding call below does nothing and returns null, 0 or false.
     */
    override fun onCreatedPreloadForViewPager(savedInstanceState: Bundle?) {
        mCameraHost = activity as? OCR_CameraActivity?
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the host here keeps the fragment from holding the activity after its view is
        // gone; later calls become no-ops.
        mCameraHost = null
    }

    abstract fun reset()

    /**
     * does current scene support reusing camera.
     * @return true if the camera can be reused
     */
    abstract fun supportReuseCamera(): Boolean

    /**
     * <cn>当前页面所使用的相机请在此方法中启动</cn>
     *
     * @param cameraView the view instance of [CameraView]
     */
    abstract fun onCameraOpen(cameraView: CameraView)

    /**
     * <cn>当摄像头viewPager 切换到当前页时调用</cn>
     * @param cameraView
     */
    abstract fun onReuseCameraWhenSwitchPager(cameraView: CameraView)

    /**
     * <cn>当暂停相机后，需要恢复相机时回调</cn>
     */
    abstract fun onRecoverCamera()

    /**
     * <cn>是否允许恢复相机的使用</cn>
     *
     * @return false if allow recover camera else true
     */
    abstract fun onAllowRecoverCamera(): Boolean

    /**
     * <cn>当暂停相机之后</cn>
     */
    abstract fun onPauseCamera()

    /**
     * <cn>是否允许暂停相机的使用</cn>
     *
     * @return false if allow pause camera else true
     */
    abstract fun onAllowPauseCamera(): Boolean

    /**
     * <cn>当摄像机拍照回调</cn>
     *
     * @param image the wrapped image
     */
    abstract fun onTakePicture(image: CameraKitImage)

    /**
     * <cn>拍照之前</cn>设置接口是否允许拍照
     *
     * @return false if allow take picture else true
     */
    abstract fun onAllowTakePicture(): Boolean

    open fun onDispatchKeyEvent(event: KeyEvent?): Boolean {
        return false
    }
    /**
     * @return false if should not block back event
     */
    abstract fun onBackPressed(): Boolean
    /**
     * <cn>相机开启成功后调用</cn>
     *
     * @param cameraView the view instance of [CameraView]
     */
    abstract fun onCameraViewLayout(cameraView: CameraView)
    /**
     * <cn>摄像机获取预览帧缓冲数据回调</cn>
     * @param data the buffer of image
     * @param camera the target camera
     */
    open fun onUpdateCameraPreviewFrameDataAfterOpened(data: ByteArray, camera: Camera): Boolean {
        // Logging runs only in debug builds, because this hook may fire for every preview frame.
        if (U.isDebugAPK()) {
            Log.i(getTitle(), "onUpdateCameraPreviewFrameDataAfterOpened".toString())
        }
        return false
    }
    fun updateCenterTitleView(
        isVisible: Boolean,
        text: String?,
        onTitleClickListener: View.OnClickListener? = null
    ) = mCameraHost?.updateCenterTitleView(isVisible, text, onTitleClickListener)

    fun getBackView(): ImageView? = mCameraHost?.getBackView()

    /**
     * <cn>打开相机全屏显示</cn>
     *
     * @param captureMaxWidth <cn>拍照的最大宽度，默认为-1</cn>
     * @param captureMaxHeight <cn>拍照的最大高度，默认为-1</cn>
     */
    fun startCameraFullScreen(captureMaxWidth: Int = -1, captureMaxHeight: Int = -1) {
        // Closes any running camera first, so a page switching to full screen never opens a second
        // session on top of one that is still started.
        if (mCameraHost?.isCameraStarted() == true) {
            mCameraHost?.closeCamera()
        }
        mCameraHost?.startCameraFullScreen(captureMaxWidth, captureMaxHeight)
    }

    /**
     * <cn>打开相机并使用指定比例显示</cn>
     *
     * @param captureMaxWidth <cn>拍照的最大宽度，默认为-1</cn>
     * @param captureMaxHeight <cn>拍照的最大高度，默认为-1</cn>
     */
    fun startCameraRatio(
        widthWeight: Int,
        heightWeight: Int,
        captureMaxWidth: Int = -1,
        captureMaxHeight: Int = -1,
    ) {
        // Same close-before-start rule as full screen: an already started camera is closed before
        // the ratio layout is requested.
        if (mCameraHost?.isCameraStarted() == true) {
            mCameraHost?.closeCamera()
        }
        mCameraHost?.startCameraRatio(widthWeight, heightWeight, captureMaxWidth, captureMaxHeight)
    }


    fun stopCamera() {
        mCameraHost?.closeCamera()
    }
    fun withCameraHost(block: OCR_CameraActivity.() -> Unit) {
        mCameraHost?.block()
    }
    fun runOnUiThreadWithCameraHost(run: OCR_CameraActivity.() -> Unit) {
        // Captures the host once so the posted block uses the same instance even if onDestroyView
        // clears mCameraHost before the block runs.
        val host = mCameraHost
        host?.runOnUiThread {
            // Skips the block when the activity has detached by the time the UI thread runs it.
            if (hasDetachedActivity) return@runOnUiThread
            host.run()
        }
    }
    fun launchTask(task: Task) = mCameraHost?.launchTask(task)
    /**
     * Hides this page's content while the pager is scrolling; the view is shown again only when
     * the scroll settles on this same page.
     */
    fun onStartScrollPage(){
        view?.visibility = View.GONE
    }
    fun onScrollPageEndAndKeepCurrentPage(){
        view?.visibility = View.VISIBLE
    }
    /**
     * 显示 拍照按钮
     * @param visibility Boolean
     */
    fun cameraBottomButtonsContainerVisibility(visibility: Boolean)=mCameraHost?.cameraBottomButtonsContainerVisibility(visibility)


    /**
     * 显示 主拍照按钮
     * @param visibility Boolean
     */
    fun cameraPrimaryButtonVisibility(visibility: Boolean) =mCameraHost?.cameraPrimaryButtonVisibility(visibility)

    /**
     * 允许滑动
     * @param enable Boolean
     */
    fun enablePageScroll(enable: Boolean)= mCameraHost?.enablePageScroll(enable)


    /**
     * Returns 0 when no host is attached, so callers dividing by this size must check for zero.
     */
    fun getCameraViewWidth(): Int {
        return mCameraHost?.getCameraViewWidth() ?: 0
    }

    fun getCameraViewHeight(): Int {
        return mCameraHost?.getCameraViewHeight() ?: 0
    }

    fun showLoading()=mCameraHost?.showLoading()
    fun dismissLoading()=mCameraHost?.dismissLoading()

    fun isCameraStarted(): Boolean {
        return mCameraHost?.isCameraStarted() ?: false
    }
    fun getCacheFile(fileName: String): File? = mCameraHost?.getCacheFile(fileName)

    /**
     * The code argument is not used; only the message is shown.
     */
    fun toast(code: Int, message: String) {
        com.lorvavik.jx.lib.widget.toast(message)
    }
}
