/*
 * Scans a QR code either from the live camera view or from an image picked from the album, and
 * hands the decoded text to ScanResultHandler.handle. Camera results arrive through the QRCodeView
 * delegate. Album images are loaded by Glide, contrast-boosted onto a new bitmap, turned into a
 * ZBar Image and decoded by the scan view's private processData method. The visibility of
 * iv_loading works as a busy flag: it is set before handling and cleared on failure or by the
 * handler's loading-end listener. The camera runs only between onStart and onStop.
 */
package com.lorvavik.jx.module.student.scan

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.core.view.isVisible
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.lib.baseutil.ext.setOnClickListener2
import com.lorvavik.jx.lib.mediaoffer.MediaOffer
import com.lorvavik.jx.lib.permission.PermissionRequester
import com.lorvavik.jx.lib.widget.dialog.OkayDoubleButtonDialogInfo
import com.lorvavik.jx.lib.widget.dialog.okayDialog
import com.lorvavik.jx.lib.widget.toast
import com.lorvavik.jx.module.base.ui.OkayBaseActivity
import com.lorvavik.jx.module.student.R
import kotlinx.android.synthetic.main.stu_activity_scan.*
import net.sourceforge.zbar.Image

class StudentScanActivity : OkayBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stu_activity_scan)
        initTitleLayout()
        scanView.setDelegate(object : QRCodeView.Delegate {
            override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
            }

            override fun onScanQRCodeOpenCameraError() {
                finish()
            }

            override fun onScanQRCodeSuccess(result: String?) {
                // While a previous result is still being handled, further detections are ignored,
                // so one code does not start a second handle call.
                if (iv_loading.isVisible) {
                    return
                }
                try {
                    // The flag is raised before handling. A null result clears it with a toast at
                    // once, and an exception from handle clears it too, so scanning does not stay
                    // blocked.
                    iv_loading.isVisible = true
                    if (result == null) {
                        iv_loading.isVisible = false
                        toast("无法识别二维码")
                    } else {
                        ScanResultHandler.handle(this@StudentScanActivity, result, scanView)
                    }
                } catch (ex: Exception) {
                    iv_loading.isVisible = false
                }
            }
        })
        // Every result of this page, from the camera or the album, clears the busy indicator
        // when its handler is done, so the next scan is taken.
        ScanResultHandler.addLoadingEndListener(object : ScanResultHandler.LoadingEndListener{
            override fun complete() {
                runOnUiThread {
                    iv_loading.isVisible = false
                }
            }
        })
        // A new page may end an expired session again.
        ScanHanderResultInterface.istokenvalue = true
        U.addActivity(this)
    }

    fun initTitleLayout() {
        // The back arrow in the title bar simply finishes the page.
        titleLayout.changeUI {
            it.showBackArrow = true
            it.titleString = "扫一扫"
            it.backArrowPressed = {
                finish()
            }
        }
        tv_photo.setOnClickListener2(500) {
            // Storage permission is requested before opening the album. A denial shows a dialog
            // instead of the picker.
            PermissionRequester.request(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) { granted ->
                if (granted) {
                    MediaOffer.requestImage(this) {
                        // The indicator goes up as soon as the picker returns, and comes down
                        // again if no file or an empty path came back.
                        iv_loading.isVisible = true
                        if (it == null || it.absolutePath.isEmpty()) {
                            iv_loading.isVisible = false
                            return@requestImage
                        }
                        // The 1200 by 1200 target limits how large the decoded bitmap, and so the
                        // pixel array built from it in invokeGetScanresult, can get.
                        Glide.with(this).asBitmap().load(it.absolutePath).override(1200, 1200).into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                // Decoding runs in the Glide callback. The outcome is posted with
                                // runOnUiThread before any view is touched.
                                val scanResult = invokeGetScanresult(resource)
                                runOnUiThread {
                                    if (scanResult == null) {
                                        iv_loading.isVisible = false
                                        toast("无法识别二维码")
                                    } else {
                                        ScanResultHandler.handle(this@StudentScanActivity, scanResult, scanView)
                                    }
                                }
                            }

                            // A load failure is reported the same way as an unreadable code.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                iv_loading.isVisible = false
                                toast("无法识别二维码")
                            }
                        })
                    }
                } else {
                    // The left button only dismisses the dialog, and the right one opens the app's
                    // system settings page.
                    okayDialog.showDoubleButtonDialog(
                        OkayDoubleButtonDialogInfo(
                            this
                        ).apply {
                            onLeftClick = { dialog -> dialog.dismiss() }
                            onRightClick = { dialog ->
                                dialog.dismiss()
                                U.jumpToAppSystemSetting(this@StudentScanActivity)
                            }
                            title = "温馨提示"
                            content = "您的相册功能好像有问题哦～\n去\"设置>权限>存储\"开启一下吧"
                            buttonTextLeft = "取消"
                            buttonTextRight = "去设置"
                        })
                }
            }
        }
    }

    /**
     * The camera and spotting start each time the page becomes visible and stop in onStop, so the
     * camera is not held while the page is in the background.
     */
    override fun onStart() {
        super.onStart()
        scanView.startCamera()
        scanView.startSpotAndShowRect()
    }

    override fun onStop() {
        super.onStop()
        scanView.stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        scanView.onDestroy()
    }

    /**
     * Returns the decoded text, or null when decoding finds nothing, the result is not a String,
     * or any step, including the reflective lookup, throws.
     */
    fun invokeGetScanresult(resource: Bitmap): String? {
        try {
            val bitmap = Bitmap.createBitmap(resource.width, resource.height, Bitmap.Config.ARGB_8888)
            (0 until 3).forEach { _ ->
                sharpening(resource, bitmap)
            }

            val width = bitmap.width
            val height = bitmap.height
            // The packed ARGB ints from getPixels go in as RGB4 and are converted to Y800
            // grayscale before being handed to processData.
            val image = Image(width, height, "RGB4")
            val pixels = IntArray(width * height)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
            image.setData(pixels)
            // ZBarView decodes through a private method, so it is reached by reflection
            val getPowerMethod =  (scanView.javaClass).getDeclaredMethod("processData", Image::class.java)
            getPowerMethod.isAccessible = true
            val result = getPowerMethod?.invoke(scanView, image.convert("Y800"))
            return result as? String
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The matrix maps each color channel c to 1.9c − 130 and keeps alpha. Results are clamped to
     * 0..255, so 100 becomes 60, 200 becomes 250, 50 becomes 0 and about 144 stays put, which
     * stretches contrast around that value.
     */
    private fun sharpening(source: Bitmap, dest: Bitmap) {
        val filter = ColorMatrixColorFilter(floatArrayOf(1.9f, 0f, 0f, 0f, -130f, 0f, 1.9f, 0f, 0f, -130f, 0f, 0f, 1.9f, 0f, -130f, 0f, 0f, 0f, 1f, 0f))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.colorFilter = filter
        // The canvas draws into dest, so the filtered copy lands there and source is left
        // unchanged.
        val canvas = Canvas(dest)
        canvas.drawBitmap(source, 0f, 0f, paint)
    }
}
