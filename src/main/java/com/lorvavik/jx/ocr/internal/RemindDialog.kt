/*
 * Builds reminder dialogs from layouts: one with a title, content and two buttons, another with
 * content and two buttons. Each dialog's init stores the caller's activity in the object-level
 * weak reference, then inflates the view, creates the Dialog, sizes its window, applies cancel
 * rules and binds texts and click callbacks. BaseDialog reads that shared reference when inflating
 * and creating the Dialog. It must therefore be set first, and the newest dialog's activity
 * replaces the one seen by every instance.
 */
package com.lorvavik.jx.ocr.internal

import android.app.Activity
import android.app.Dialog
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.lorvavik.jx.ocr.R
import java.lang.ref.WeakReference

object RemindDialog {

    /**
     * A weak reference, so a dialog kept around does not keep the activity alive; get() returns
     * null once the activity is collected.
     */
    private var context: WeakReference<Activity?>? = null

    open class BaseDialog {


        var rootView: View? = null
        var dialog: Dialog? = null


        fun initView(layoutId: Int) {
            // Inflated with no parent, so the XML root's layout params are not applied against any
            // container.
            val inflater = LayoutInflater.from(context?.get())
            rootView = if (layoutId != 0) {
                inflater.inflate(layoutId, null, false)
            } else {
                inflater.inflate(layoutId, null, false)
            }
        }


        /**
         * 初始化dialog
         */
        fun initDialog() {

            // Requires the shared activity to be set and still reachable; the non-null assertion
            // throws otherwise.
            dialog = Dialog(context?.get()!!, R.style.Ocr_RemindDialog)
            dialog?.setCancelable(true)
            // Touch-outside dismissal starts off; the subclasses then override it from their info.
            dialog?.setCanceledOnTouchOutside(false)
            rootView?.let { dialog?.setContentView(it) }

        }

        fun show(): Dialog {
            dialog?.show()
            // Throws if initDialog has not run, because dialog is still null.
            return dialog!!
        }

        fun dismiss() {
            dialog?.dismiss()
        }


        fun setDialogOutSideCancelable(cancle: Boolean) {
            dialog?.setCanceledOnTouchOutside(cancle)
        }

        fun setCancelable(cancle: Boolean) {
            dialog?.setCancelable(cancle)
        }

    }

    /* 标题+内容+两个按钮 Dialog
   */
    class TitleTwnBtnDialog(info: OkayDoubleButtonDialogInfo) : BaseDialog() {
        var st_title: TextView? = null
        var st_content: TextView? = null
        var st_left: TextView? = null
        var st_right: TextView? = null


        init {

            // Order matters: context first for inflation, initDialog before setattributes because
            // sizing needs the Dialog's window, and the cancel flags after creation so they
            // replace initDialog's defaults.
            context = WeakReference(info.activity)

            initTitleTwoBtnDialogView(R.layout.ocr_remindialog_title_content_two_btn)
            initDialog()
            setattributes()
            setCancelable(info.cancelAble)

            setDialogOutSideCancelable(info.cancelOnTouchOutside)

            setTitle(info.title)
            setContent(info.content.toString())
            setLeft(info.buttonTextLeft)
            setRight(info.buttonTextRight)

            // The handlers only pass the Dialog to the callbacks and never dismiss it, so a
            // callback must close it if needed.
            st_left?.setOnClickListener {
                dialog?.let { it1 -> info.onLeftClick?.invoke(it1) }
            }
            st_right?.setOnClickListener {
                dialog?.let { it1 -> info.onRightClick?.invoke(it1) }
            }
        }

        private fun initTitleTwoBtnDialogView(layoutId: Int) {
            initView(layoutId)

            st_title = rootView?.findViewById(R.id.st_title)
            st_content = rootView?.findViewById(R.id.st_content)
            st_left = rootView?.findViewById(R.id.st_left)
            st_right = rootView?.findViewById(R.id.st_right)
        }

        fun setTitle(title: String) {
            st_title?.text = title
        }

        fun setContent(content: String) {
            st_content?.text = content
        }

        fun setLeft(left: String) {
            st_left?.text = left
        }

        fun setRight(right: String) {
            st_right?.text = right
        }


        fun setattributes() {
            val dialogWindow: Window? = dialog?.window
            // Only valid after initDialog, since the window comes from the created Dialog.
            val p: WindowManager.LayoutParams = dialogWindow!!.attributes
            val m: DisplayMetrics = context!!.get()!!.resources.displayMetrics
            // Integer division runs first: a 1080-pixel-wide screen gives 1080 / 75 = 14, then 14
            // * 58 = 812 pixels.
            p.width = (m.widthPixels) / 75 * 58
            dialog?.window!!.attributes = p
        }
    }


    /**
     * Same build order as TitleTwnBtnDialog, but its layout has no title view, so there is no
     * title setter.
     */
    class ContentTwnBtnDialog(info: OkayDoubleButtonDialogInfo) : BaseDialog() {

        var st_content: TextView? = null
        var st_left: TextView? = null
        var st_right: TextView? = null


        init {
            context = WeakReference(info.activity)
            initTitleTwoBtnDialogView(R.layout.ocr_remindialog_content_two_btn)
            initDialog()
            setattributes()
            setCancelable(info.cancelAble)
            setDialogOutSideCancelable(info.cancelOnTouchOutside)
            setContent(info.content.toString())
            setLeft(info.buttonTextLeft)
            setRight(info.buttonTextRight)
            st_left?.setOnClickListener {
                dialog?.let { it1 -> info.onLeftClick?.invoke(it1) }
            }
            st_right?.setOnClickListener {
                dialog?.let { it1 -> info.onRightClick?.invoke(it1) }
            }
        }

        private fun initTitleTwoBtnDialogView(layoutId: Int) {
            initView(layoutId)
            st_content = rootView?.findViewById(R.id.st_content)
            st_left = rootView?.findViewById(R.id.st_left)
            st_right = rootView?.findViewById(R.id.st_right)
        }

        fun setContent(content: String) {
            st_content?.text = content
        }

        fun setLeft(left: String) {
            st_left?.text = left
        }

        fun setRight(right: String) {
            st_right?.text = right
        }


        fun setattributes() {
            val dialogWindow: Window? = dialog?.window
            val p: WindowManager.LayoutParams = dialogWindow!!.attributes
            val m: DisplayMetrics = context!!.get()!!.resources.displayMetrics
            // Same truncating width rule as the titled dialog.
            p.width = (m.widthPixels) / 75 * 58
            dialog?.window!!.attributes = p
        }
    }
}
