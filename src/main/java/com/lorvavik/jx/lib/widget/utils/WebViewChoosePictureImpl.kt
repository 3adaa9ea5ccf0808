/*
 * Answers a WebView file-chooser request by showing a bottom popup with gallery and camera
 * options. openFileChooser stores a single-Uri callback and onShowPictureChooser stores an array
 * callback, and both show the same lazily built popup. A pick, a dismiss or destroy all go through
 * onReceiveResult. That method answers whichever callbacks are stored, with null when there is no
 * file, and then clears them.
 */
package com.lorvavik.jx.lib.widget.utils

import android.app.Activity
import android.net.Uri
import com.tencent.smtt.sdk.ValueCallback
import com.blankj.utilcode.util.UriUtils
import com.lorvavik.jx.lib.mediaoffer.MediaOffer
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.popwindow.OKPopupWindow2
import com.lorvavik.jx.lib.widget.skin.OKTextView
import java.io.File

class WebViewChoosePictureImpl(internal var activity: Activity) {
    private var valuesCallback: ValueCallback<Array<Uri>>? = null
    private var valueCallback: ValueCallback<Uri>? = null

    internal fun onReceiveResult(file: File?) {
        var uri: Uri? = null
        if (file != null) {
            uri = UriUtils.file2Uri(file)
        }
        valueCallback?.onReceiveValue(uri)
        var uri2 = if (file == null) null else arrayOf(UriUtils.file2Uri(file))
        valuesCallback?.onReceiveValue(uri2)
        // Clearing matters because a pick is followed by dismiss. If the dismiss listener then
        // calls onReceiveResult(null), both fields are already null, so no callback is answered a
        // second time.
        reset()
    }

    internal val popupWindow: OKPopupWindow2.BottomPopupWindow by lazy {
        OKPopupWindow2.BottomPopupWindow(
            activity,
            R.layout.webview_choose_image_camera_popwindow_layout,
            { it.apply {
                this.findViewById<OKTextView>(R.id.choose_image).setOnClickListener {
                    MediaOffer.requestImage(activity) {
                        onReceiveResult(it)
                        popupWindow.dismiss()
                    }
                }
                this.findViewById<OKTextView>(R.id.choose_camera).setOnClickListener {
                    MediaOffer.requestCamera(activity) {
                        onReceiveResult(it)
                        popupWindow.dismiss()
                    }
                }
            } }
        ).apply {
            // Closing the popup without a pick answers any pending callback with null.
            setOnDismissListener {
                onReceiveResult(null)
            }
        }
    }

    fun openFileChooser(
        valueCallback: ValueCallback<Uri>
    ): Boolean {
        this.valueCallback = valueCallback
        popupWindow.show()
        return true
    }

    fun onShowPictureChooser(
        valuesCallback: ValueCallback<Array<Uri>>
    ): Boolean {
        this.valuesCallback = valuesCallback
        popupWindow.show()
        return true
    }

    private fun reset() {
        valuesCallback = null
        valueCallback = null
    }

    /**
     * Answers any pending callback with null before the popup is closed.
     */
    fun destroy() {
        onReceiveResult(null)
        popupWindow.dismiss()
    }
}
