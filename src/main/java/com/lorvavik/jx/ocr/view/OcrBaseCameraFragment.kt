/*
 * Base class for pages shown inside an OcrCameraActivity. It captures the hosting activity when
 * the page is preloaded and forwards camera, loading, guide, task and cache requests to it. It
 * drops that reference in onDestroyView. Every forwarding helper does nothing, or returns 0, false
 * or null, while no host is attached. Subclasses implement the abstract callbacks for captured
 * pictures, camera opening and layout changes, pausing, recovering and reusing the camera, and the
 * checks on whether an action is allowed. The UI_STATE constants name the stages of a capture
 * flow.
 */
package com.lorvavik.jx.ocr.view

import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View

import androidx.annotation.CallSuper

import com.lorvavik.jx.ocr.util.Guide
import com.lorvavik.jx.ocr.util.OcrLifecycleResourceProvider
import com.lorvavik.jx.ocr.work.OcrTask
import com.lorvavik.phone.bridge.internal.toast
import com.lorvavik.phone.bridge.ui.base.OkayBasePageFragment
import com.wonderkiln.camerakit.CameraKitImage
import com.wonderkiln.camerakit.CameraView

import java.io.File

abstract class OcrBaseCameraFragment : OkayBasePageFragment() {

    companion object {
        /**
         * Inside the companion, this is the companion object, so the tag is the companion's simple
         * class name rather than the fragment's.
         */
        val TAG = this::class.java.simpleName

        const val TITLE_CLAP = "随手拍"
        const val TITLE_JK_INSTRUCTION = "教空指令"

        /** 默认状态 */
        const val UI_STATE_NONE = 0
        /** 进入拍照 */
        const val UI_STATE_CAMERA = 1
        /** 拍照后上传等待 */
        const val UI_STATE_TAKE_WAIT = 2
        /** 图片预览 */
        const val UI_STATE_PREVIEW = 3
        /** 图片提交 */
        const val UI_STATE_SUBMIT_SUCCESS = 4
        /** 图片提交结果 */
        const val UI_STATE_RESULT = 5
    }

    private var mCameraHost: OcrCameraActivity? = null

    @CallSuper
    override fun onCreatedPreloadForViewPager(savedInstanceState: Bundle?) {
        // The safe cast leaves mCameraHost null when any other activity hosts the page, and that
        // turns the forwarding helpers into no-ops.
        mCameraHost = activity as? OcrCameraActivity
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mCameraHost = null
    }

    /**
     * 启动摄像头全屏预览.
     * @param captureMaxWidth Camera预览宽度(会选择与此值最接近的宽度), 如果需要取默认按照屏幕宽度, 则设置为-1
     * @param captureMaxHeight Camera预览高度(会选择与此值最接近的高度), 如果需要取默认按照屏幕高度, 则设置为-1
     */
    fun startCameraFullScreen(captureMaxWidth: Int = -1, captureMaxHeight: Int = -1) {
        // A camera that is already running is closed first, so the host restarts it with the new
        // capture size instead of keeping the old session.
        if (mCameraHost?.isCameraStarted() == true) {
            mCameraHost?.closeCamera()
        }
        mCameraHost?.startCameraFullScreen(captureMaxWidth, captureMaxHeight)
    }

    /**
     * 启动摄像头固定高宽比预览(预览view只占据屏幕部分空间).
     * @param captureMaxWidth Camera预览宽度(会选择与此值最接近的宽度), 如果需要取默认按照屏幕宽度, 则设置为-1
     * @param captureMaxHeight Camera预览高度(会选择与此值最接近的高度), 如果需要取默认按照屏幕高度, 则设置为-1
     */
    fun startCameraRatio(
        widthWeight: Int,
        heightWeight: Int,
        captureMaxWidth: Int = -1,
        captureMaxHeight: Int = -1) {
        // Uses the same close-then-start order as startCameraFullScreen. The weights are passed to
        // the host unchanged.
        if (mCameraHost?.isCameraStarted() == true) {
            mCameraHost?.closeCamera()
        }
        mCameraHost?.startCameraRatio(widthWeight, heightWeight, captureMaxWidth, captureMaxHeight)
    }

    fun stopCamera() {
        mCameraHost?.closeCamera()
    }

    abstract fun onTakePicture(image: CameraKitImage)

    @CallSuper
    open fun onImageChoose(bitmap: Bitmap) {
    }

    abstract fun onCameraOpen(cameraView: CameraView)

    abstract fun onCameraViewLayoutChanged(cameraView: CameraView)

    abstract fun onRecoverCamera()

    abstract fun onPauseCamera()

    abstract fun onAllowPauseCamera(): Boolean

    abstract fun onAllowRecoverCamera(): Boolean

    abstract fun supportReuseCamera(): Boolean

    abstract fun onReuseCameraWhenSwitchPager(cameraView: CameraView)

    open fun onDispatchKeyEvent(event: KeyEvent?): Boolean = false

    abstract fun onAllowTakePicture(): Boolean

    open fun onAllowClickTitle(): Boolean = true

    abstract fun onInterceptHideEntryAction(): Boolean

    abstract fun reset()

    abstract fun onClosePressed(): Boolean

    /**
     * By default it returns false. Subclasses can override it to look at preview frames after the
     * camera opens and return true.
     */
    open fun onUpdateCameraPreviewFrameDataAfterOpened(data: ByteArray, camera: Camera): Boolean {
        return false
    }

    /**
     * Runs the block with the host on the main thread: directly when already on it, otherwise
     * posted through runOnUiThread. The host is captured before posting, and hasDetachedActivity
     * is checked when the block runs, so a posted block is skipped if the activity detached in the
     * meantime. With no host, nothing runs.
     */
    internal fun runOnUiThreadWithCameraHost(run: (OcrCameraActivity)->Unit) {
        val context = mCameraHost
        if (context != null) {
            if (Looper.getMainLooper().thread === Thread.currentThread()) {
                if (!hasDetachedActivity) {
                    run(context)
                }
            } else {
                context.runOnUiThread {
                    if (!hasDetachedActivity) {
                        run(context)
                    }
                }
            }
        }
    }

    fun cameraBottomButtonsContainerVisibility(visibility: Boolean) =
        mCameraHost?.cameraBottomButtonsContainerVisibility(visibility)

    fun showEditingTitle(show: Boolean, block: (() -> Unit)? = null) =
        mCameraHost?.showEditingTitle(show, block)

    /**
     * These sizes return 0 when no host is attached, so callers that scale or divide by them must
     * handle zero.
     */
    fun getCameraViewWidth(): Int = mCameraHost?.getCameraViewWidth() ?: 0

    fun getCameraViewHeight(): Int = mCameraHost?.getCameraViewHeight() ?: 0

    /**
     * Returns false without a host, so callers will not try to open a camera that has nothing to
     * own it.
     */
    fun allowOpenCamera(): Boolean = mCameraHost?.allowOpenCamera() ?: false

    fun isCameraStarted(): Boolean = mCameraHost?.isCameraStarted() ?: false

    internal fun showGuide(guide: Guide) = mCameraHost?.showGuide(guide)

    fun isLoading(): Boolean = mCameraHost?.isLoading() ?: false

    fun showLoading() = mCameraHost?.showLoading()

    fun dismissLoading() = mCameraHost?.dismissLoading()

    fun launchTask(task: OcrTask) = mCameraHost?.launchTask(task)

    /**
     * Returns null after onDestroyView or before preload, so the provider cannot be held across
     * the view's lifetime through this call.
     */
    fun getResourceProvider(): OcrLifecycleResourceProvider? = mCameraHost?.resourceProvider

    fun getCacheFile(fileName: String): File? = mCameraHost?.getCacheFile(fileName)

    /**
     * 安静隐藏 (fragment 切走前)
     */
    @CallSuper
    fun onStartScrollPage() {
        // GONE hides the page without touching its state, so onScrollPageEndAndKeepCurrentPage can
        // restore it exactly as it was.
        view?.visibility = View.GONE
    }

    /**
     * 安静显示 (fragment 回来但未选中, 如滑动偏移量不够回到原来页面, 停留在原页面上)
     */
    @CallSuper
    fun onScrollPageEndAndKeepCurrentPage() {
        view?.visibility = View.VISIBLE
    }

    /**
     * Shows nothing once the fragment has no context, such as after it is detached.
     */
    fun toast(code: Int, message: String) {
        context?.let { toast(it, message) }
    }
}
