/*
 * Full-width popups shown at the bottom of an Activity, which they dim while open. BasePopupWindow
 * inflates a layout into rootView and configures the PopupWindow. When shown, it sets the activity
 * window alpha to 0.5 and sets it back to 1 through its own dismiss listener. A subclass must
 * assign context, then call initView, then initPopupWindow, because inflating and dimming both
 * read that weak reference. CommonOnePopupWindow keeps that order, places a caller's view inside
 * ol_content and makes ot_cancel dismiss the window.
 */
package com.lorvavik.jx.lib.widget.popwindow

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
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.skin.OKLinearLayout
import java.lang.ref.WeakReference

object OKPopupWindow {
    /**
     * Not read by the windows; each BasePopupWindow keeps its own activity reference, which it
     * inflates into, anchors on and dims.
     */
    private var context: WeakReference<Activity>? = null
    /** popupWindow样式 */
    private val type = 0

    open class BasePopupWindow : PopupWindow(), PopupWindow.OnDismissListener {
        var rootView: View? = null
        protected var context: WeakReference<Activity>? = null
        fun initView(layoutId: Int) {
            val inflater = LayoutInflater.from(context?.get())
            // A layoutId of 0 selects the default ok_popwindow_layout. Any other id is inflated as
            // given.
            rootView = when (layoutId) {
                0 -> inflater.inflate(R.layout.ok_popwindow_layout, null, false)
                else -> inflater.inflate(layoutId, null, false)
            }
        }

        /**
         * Must run after initView, or contentView is null and no touch handler is attached.
         */
        fun initPopupWindow() {
            contentView = rootView
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isFocusable = true
            animationStyle = R.style.AnimBottom
            setBackgroundDrawable(ColorDrawable(-0x50000000))
            if (rootView != null) {
                rootView?.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(view: View, event: MotionEvent): Boolean {
                        // The layout must contain R.id.pop_layout. On ACTION_UP, a y above its top
                        // dismisses the window, for example y=40 with top=120. Every touch is
                        // consumed.
                        val popLayout = rootView!!.findViewById<View>(R.id.pop_layout)
                        val top = popLayout.top
                        val y = event.y.toInt()
                        if (event.action == MotionEvent.ACTION_UP) {
                            if (y < top) {
                                dismiss()
                            }
                        }
                        return true
                    }
                })
            }
            // These settings let the soft keyboard show and resize the popup content.
            inputMethodMode = INPUT_METHOD_NEEDED
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            // Registering the window itself lets onDismiss restore alpha. Another
            // setOnDismissListener call would replace it and leave the activity dimmed.
            setOnDismissListener(this)
        }

        fun show() {
            // The first child of android.R.id.content serves only as the anchor for a
            // bottom-centred placement with zero offsets.
            val decor = (context?.get()?.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
            showAtLocation(decor, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            backgroundAlpha(0.5f)
        }

        override fun onDismiss() {
            backgroundAlpha(1f)
        }

        /**
         * The changed attributes are assigned back so the window applies the new alpha. The
         * assignment is skipped if the activity is gone.
         */
        fun backgroundAlpha(bgAlpha: Float) {
            val lp = context?.get()?.window?.attributes
            lp?.alpha = bgAlpha
            context?.get()?.window?.attributes = lp
        }

    }

    class CommonOnePopupWindow(
        mContext: WeakReference<Activity>,
        view: View
    ) : BasePopupWindow() {
        init {
            context = mContext
            // type is the constant 0, so this branch always inflates ok_popwindow_layout.
            when (type) {
                0 -> initView(R.layout.ok_popwindow_layout)
            }
            initPopupWindow()
            initLogoutView(view)
            initCancelView()
        }

        private fun initLogoutView(view: View) {
            if (rootView != null){
                val contentLayout = rootView!!.findViewById<OKLinearLayout>(R.id.ol_content)
                // The view fills the container both ways. A view that already has a parent makes
                // addView throw.
                contentLayout.addView(
                    view,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }
        private fun initCancelView() {
            rootView?.findViewById<View>(R.id.ot_cancel)?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
        }

    }
}
