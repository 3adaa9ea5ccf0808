/*
 * Holds process-wide slots for the injected toast, loading, upload, permission, network, click,
 * view-container and HTTP helpers, and exposes top-level wrappers that forward to them with !!.
 * The slots start null and must be assigned before any wrapper runs, otherwise the call throws
 * NullPointerException. The rest are View extensions that set visibility or widen the touch area
 * through the parent.
 */
package com.lorvavik.phone.bridge.internal

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

import com.lorvavik.phone.bridge.IClickHelper
import com.lorvavik.phone.bridge.ILoadingFactory
import com.lorvavik.phone.bridge.INetHelper
import com.lorvavik.phone.bridge.IPermissionRequester
import com.lorvavik.phone.bridge.IToastFactory
import com.lorvavik.phone.bridge.IUploader
import com.lorvavik.phone.bridge.IUploaderFactory
import com.lorvavik.phone.bridge.IViewContainerHelper
import com.lorvavik.phone.bridge.http.HttpDelegate

/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException.
 */
internal lateinit var internalApplicationContext: Context

internal var internalTF: IToastFactory? = null
internal var internalLF: ILoadingFactory? = null
internal var internalUploader: IUploaderFactory? = null
internal var internalPermissionRequester: IPermissionRequester? = null
internal var internalNetHelper: INetHelper? = null
internal var internalClickHelper: IClickHelper? = null
internal var internalViewContainerHelper: IViewContainerHelper? = null
internal var internalHttpDelegate: HttpDelegate? = null

/**
 * interval defaults to 500; what it limits depends on the installed IClickHelper.
 */
fun View.setOnClickListener2(interval: Int = 500, l: (v: View) -> Unit) =
    internalClickHelper!!.setOnClickListener2(this, interval, l)

fun isNetworkAvailable():Boolean = internalNetHelper!!.isConnected()

fun toast(context: Context, msg: CharSequence) =
    internalTF!!.toast(context, msg)

fun longToast(context: Context, msg: CharSequence) =
    internalTF!!.longToast(context, msg)

fun toastNetworkError() = internalTF!!.toastNetworkError()

fun toastOnFailed(msg: CharSequence?) = internalTF!!.toastOnFailed(msg)

fun newLoading(activity: Activity) = internalLF!!.newLoading(activity)

fun newUploader(): IUploader = internalUploader!!.newUploader()

fun requestPermission(
    activity: Activity,
    p: String,
    cb: (granted: Boolean) -> Unit
) = internalPermissionRequester!!.request(activity, p, cb)

/**
 * Any of the four state views may be null; the show* wrappers below pass only the container.
 */
fun View.initLayoutChangeAble(loading: View?, error: View?, empty: View?, dta: View?) =
    internalViewContainerHelper!!.initLayoutChangeAble(this, loading, error, empty, dta)

fun View.showLoadingLayout() = internalViewContainerHelper!!.showLoadingLayout(this)

fun View.showErrorLayout() = internalViewContainerHelper!!.showErrorLayout(this)

fun View.showEmptyLayout() = internalViewContainerHelper!!.showEmptyLayout(this)

fun View.showDataLayout() = internalViewContainerHelper!!.showDataLayout(this)

// The same helpers called with the container as first argument (the OCR result views and record
// screens use this form); JVM names differ from the extensions above, which compile alike.
@JvmName("initLayoutChangeAbleOf")
fun initLayoutChangeAble(container: View, loading: View?, error: View?, empty: View?, dta: View?) =
    container.initLayoutChangeAble(loading, error, empty, dta)

@JvmName("showLoadingLayoutOf")
fun showLoadingLayout(container: View) = container.showLoadingLayout()

@JvmName("showErrorLayoutOf")
fun showErrorLayout(container: View) = container.showErrorLayout()

@JvmName("showEmptyLayoutOf")
fun showEmptyLayout(container: View) = container.showEmptyLayout()

@JvmName("showDataLayoutOf")
fun showDataLayout(container: View) = container.showDataLayout()

/** Enlarges the touchable area by [size] pixels on each side via a TouchDelegate on the parent. */
fun View.expandTouchArea(size:Int) {
    // A view without a View parent, such as a window root, is left unchanged.
    val parentView = parent as? View
    // Posting runs the work later on the parent's thread, giving layout a chance to set the bounds
    // that getHitRect reads in parent coordinates.
    parentView?.post {
        val rect = Rect()
        getHitRect(rect)
        // With size 10, a hit rect of (100,100)-(140,140) becomes (90,90)-(150,150).
        rect.top -= size
        rect.bottom += size
        rect.left -= size
        rect.right += size
        // A parent holds one TouchDelegate, so expanding a second child replaces the first child's
        // delegate.
        parentView.touchDelegate = TouchDelegate(rect, this)
    }
}

/**
 * The flag sense differs: here true shows the view, whereas setGone and setInVisible hide it on
 * true.
 */
fun View.setVisibleOrGone(bool: Boolean){
    visibility = if (bool) View.VISIBLE else View.GONE
}

fun View.setVisibleOrInVisible(bool: Boolean){
    visibility = if (bool) View.VISIBLE else View.INVISIBLE
}

fun View.setGone(gone: Boolean){
    visibility = if (gone) View.GONE else View.VISIBLE
}

fun View.setInVisible(inVisible: Boolean){
    visibility = if (inVisible) View.INVISIBLE else View.VISIBLE
}

fun View.visible(){
    visibility = View.VISIBLE
}

/**
 * Both INVISIBLE and GONE return false, and the parent's visibility is not considered.
 */
fun View.isVisible():Boolean = visibility == View.VISIBLE

fun View.gone(){
    visibility = View.GONE
}

fun View.invisible(){
    visibility = View.INVISIBLE
}
