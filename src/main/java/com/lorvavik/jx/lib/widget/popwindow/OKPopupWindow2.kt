/*
 * A bottom popup that inflates a given layout, hands its root view to a caller callback, then
 * shows it full-width over the Activity at half window alpha. Unlike
 * OKPopupWindow.BasePopupWindow, it holds the Activity strongly. Dismissal is handled by
 * overriding setOnDismissListener, so any listener set later is wrapped and alpha is still
 * restored.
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
import android.widget.PopupWindow
import com.lorvavik.jx.lib.widget.R

object OKPopupWindow2 {

    open class BottomPopupWindow(
        private val context: Activity,
        layoutId: Int,
        onInitView: (rootView:View) -> Unit) : PopupWindow() {
        var rootView: View? = null

        /**
         * initView must run before initPopupWindow, which reads rootView to set contentView and
         * the touch handler.
         */
        init {
            initView(layoutId, onInitView)
            initPopupWindow()
            setOnDismissListener(null)
        }

        private fun initView(layoutId: Int, onInitView: (rootView:View) -> Unit): View {
            val inflater = LayoutInflater.from(context)
            return inflater.inflate(layoutId, null, false).apply {
                // onInitView runs before rootView is assigned, so the callback must use its
                // argument; rootView is still null at that point.
                onInitView(this)
                this@BottomPopupWindow.rootView = this
            }
        }

        fun initPopupWindow() {
            contentView = rootView
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isFocusable = true
            animationStyle = R.style.AnimBottom
            setBackgroundDrawable(ColorDrawable(-0x50000000))
            rootView?.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    // There is no inner pop_layout, so the root's own top is the limit, and 0 is
                    // used if rootView is null. Only an ACTION_UP above it dismisses, and all
                    // events are consumed.
                    val popTop = rootView?.top?:0
                    val y = event.y.toInt()
                    if (event.action == MotionEvent.ACTION_UP) {
                        if (y < popTop) {
                            dismiss()
                        }
                    }
                    return true
                }
            })
            inputMethodMode = INPUT_METHOD_NEEDED
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        }

        fun show() {
            val decor = (context.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
            showAtLocation(decor, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            // The dim is only undone by the wrapper set in setOnDismissListener; init installs that
            // wrapper, so dismissal restores full alpha even if no listener is set.
            backgroundAlpha(0.5f)
        }

        override fun setOnDismissListener(onDismissListener: OnDismissListener?) {
            // Every listener, null included, is wrapped so alpha returns to 1 before the caller's
            // listener runs.
            super.setOnDismissListener(object : OnDismissListener {
                override fun onDismiss() {
                    backgroundAlpha(1f)
                    onDismissListener?.onDismiss()
                }
            })
        }

        /**
         * The Activity is held directly, so no reference check is needed. Assigning the attributes
         * back applies the alpha.
         */
        fun backgroundAlpha(bgAlpha: Float) {
            val lp = context.window?.attributes
            lp?.alpha = bgAlpha
            context.window?.attributes = lp
        }

    }
}
