/*
 * Builds bottom-anchored popups that dim the host Activity's window while shown. Every popup reads
 * its Activity from one weak reference held by the singleton. CommonOnePopupWindow stores its
 * Activity there, inflates the layout, configures the popup, inserts the caller's view into the
 * content container and wires the cancel button, in that order. show() anchors the popup and dims
 * the window to 0.5, and onDismiss restores it to 1.
 */
package com.lorvavik.jx.ocr.view

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.lorvavik.jx.ocr.R
import java.lang.ref.WeakReference

object OcrOKPopupWindow {

    /**
     * All popup instances share this reference, and each CommonOnePopupWindow overwrites it in
     * init, so inflating, showing and dimming use the most recently constructed popup's Activity.
     */
    private var context: WeakReference<Activity>? = null

    private const val type = 0

    open class BasePopupWindow : PopupWindow(), PopupWindow.OnDismissListener {

        var rootView: View? = null

        fun initView(layoutId: Int) {
            // A layout id of 0 falls back to the default popup layout.
            if (layoutId != 0) {
                rootView = LayoutInflater.from(context?.get())
                    .inflate(layoutId, null, false)
            } else {
                rootView =
                    LayoutInflater.from(context?.get())
                        .inflate(R.layout.ocr_ok_popwindow_layout, null, false)
            }
        }

        fun initPopupWindow() {
            contentView = rootView
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isFocusable = true
            animationStyle = R.style.Ocr_AnimBottom
            setBackgroundDrawable(ColorDrawable(-0x50000000))
            // Dismiss when the touch is released above the popup content
            rootView?.setOnTouchListener { _, event ->
                val height = rootView?.findViewById<View>(R.id.pop_layout)?.top
                    ?: throw NullPointerException()
                val y = event.y.toInt()
                if (event.action == MotionEvent.ACTION_UP && y < height) {
                    dismiss()
                }
                true
            }
            inputMethodMode = INPUT_METHOD_NEEDED
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            // Registering itself means onDismiss restores the window alpha however the popup
            // closes.
            setOnDismissListener(this@BasePopupWindow)
        }

        fun show() {
            val cview: ViewGroup = context?.get()?.findViewById(android.R.id.content)
                ?: throw TypeCastException("null cannot be cast to non-null type android.view.ViewGroup")
            // Anchors to the first child of the content view with zero offsets, so the popup sits
            // flush at bottom centre.
            showAtLocation(cview.getChildAt(0), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            backgroundAlpha(0.5f)
        }

        override fun onDismiss() {
            backgroundAlpha(1f)
        }

        fun backgroundAlpha(bgAlpha: Float) {
            // Writing the attributes back is what applies the new alpha; if the Activity has been
            // collected, nothing changes.
            val lp: WindowManager.LayoutParams? = context?.get()?.window?.attributes
            lp?.alpha = bgAlpha
            context?.get()?.window?.attributes = lp
        }

    }

    class CommonOnePopupWindow(
        mContext: WeakReference<Activity>,
        view: View
    ) : BasePopupWindow() {

        init {
            // This must run before initView, because inflation reads the shared context.
            context = mContext
            initView(R.layout.ocr_ok_popwindow_layout)
            initPopupWindow()
            initLogoutView(view)
            initCancelView()
        }

        private fun initLogoutView(view: View) {
            if (rootView != null) {
                val mLayout: LinearLayout = rootView?.findViewById(R.id.ol_content)
                    ?: throw TypeCastException("null cannot be cast to non-null type android.widget.LinearLayout")
                // -1 is MATCH_PARENT, so the caller's view fills the container in both dimensions.
                mLayout.addView(view, LinearLayout.LayoutParams(-1, -1))
            }
        }

        private fun initCancelView() {
            // The cancel button dismisses, which also triggers onDismiss and undims the window.
            rootView?.findViewById<View>(R.id.ot_cancel)?.setOnClickListener {
                dismiss()
            }
        }
    }

}
