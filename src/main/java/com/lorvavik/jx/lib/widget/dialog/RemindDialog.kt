/*
 * Builds a family of reminder dialogs on one base class, which inflates a layout, wraps it in an
 * Android Dialog with the OKRemindDialog style and exposes show, dismiss and the two cancel flags.
 * Each subclass does all its work in its constructor in a fixed order: it stores the caller's
 * Activity in the shared weak context, inflates its layout and finds its views, then creates the
 * Dialog and sizes its window. It then applies the cancel flags and content from its info object
 * and wires button taps to the info callbacks, passing the Dialog along. Because there is only one
 * context field, building any dialog repoints it to that dialog's Activity. Three dialogs render
 * HTML in a WebView, and some buttons ignore repeat taps within 500 ms.
 */
package com.lorvavik.jx.lib.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.lorvavik.jx.lib.baseutil.ext.getKeyValue
import com.lorvavik.jx.lib.baseutil.ext.setKeyValue
import com.lorvavik.jx.lib.widget.R
import com.lorvavik.jx.lib.widget.progressbar.MyProgressBar
import com.lorvavik.jx.lib.widget.skin.OKRelativeLayout
import com.lorvavik.jx.lib.widget.skin.OKTextView
import com.lorvavik.jx.lib.widget.textspan.OkayTextSpanUtil
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.lang.ref.WeakReference

/**
 * 提醒对话框工具类
 */
object RemindDialog {


    /**
     * Holds the Activity used to inflate layouts, create the Dialog and read the screen width.
     * Every subclass constructor sets it first, because initView, initDialog and setattributes all
     * read it. As a single field on the object, it points at the Activity of the most recently
     * built dialog. Once that Activity is collected, the context?.get()!! reads in initDialog and
     * setattributes throw NullPointerException.
     */
    private var context: WeakReference<Activity>? = null


    /**
     * 1.提示对话框基类
     */
    open class BaseDialog {
        /**
         * Created by initDialog and null until then. show() and every subclass's setattributes
         * dereference it with !!, so they throw if called earlier.
         */
        var dialog: Dialog? = null
        /**
         * Root of the inflated layout, set by initView. Subclasses look up their views in it right
         * after initView, and initDialog hands it to the Dialog as its content.
         */
        var rootView: View? = null

        /**
         * Inflates with no parent view, so the root's layout_ attributes are not resolved against
         * a container. The result is kept in rootView for the subclass to search.
         */
        fun initView(layoutId: Int) {
            val inflater = LayoutInflater.from(context?.get())
            rootView = if (layoutId != 0) {
                inflater.inflate(layoutId, null, false)
            } else {
                inflater.inflate(layoutId, null, false)
            }
        }

        fun initDialog() {
            // Throws NullPointerException when the weak reference has been cleared. The dialog
            // starts cancelable by the back key but not by outside taps, and each subclass then
            // overwrites both flags with its info values.
            dialog = Dialog(context?.get()!!, R.style.OKRemindDialog)
            dialog?.setCancelable(true)
            dialog?.setCanceledOnTouchOutside(false)
            if (rootView != null)
                dialog?.setContentView(rootView!!)
        }

        /**
         * Shows the Dialog and returns it. dialog!! throws if initDialog never ran, but each
         * subclass constructor shown calls it.
         */
        fun show(): Dialog {
            dialog?.show()
            return dialog!!
        }

        fun dismiss() {
            dialog?.dismiss()
        }

        /**
         * Before initDialog this does nothing, because dialog is still null.
         */
        fun setDialogOutSideCancelable(cancle: Boolean) {
            dialog?.setCanceledOnTouchOutside(cancle)
        }

        fun setCancelable(cancle: Boolean) {
            dialog?.setCancelable(cancle)
        }
    }


    /**
     * 1.1 使用VIP 免费获得 webview 窗口
     */
    class IfNeededWebViewDialog(info: IfNeededWebViewDialogInfo) : BaseDialog() {

        var webview: WebView? = null
        var st_center: ImageView? = null
        var iv_receive_vip_close: ImageView? = null

        /**
         * Order matters here. context must be set before the layout is inflated, and initDialog
         * must come before setattributes, which reads dialog.window. The content is loaded only
         * after the WebView has been looked up.
         */
        init {
            context = WeakReference(info.activity)
            initWebViewSingleButtonView(R.layout.remindialog_use_vip_webview)
            initDialog()
            setattributes()
            setCancelable(info.cancelAble)
            setDialogOutSideCancelable(info.cancelOnTouchOutside)
            setContent(info.content.toString())
            // Each button hands the Dialog to the caller's callback and does nothing else, so
            // closing the dialog is up to the callback. A null callback makes the tap a no-op.
            st_center?.setOnClickListener {
                dialog?.let {
                    info.onClick.let { block ->
                        block?.invoke(it)
                    }
                }
            }
            iv_receive_vip_close?.setOnClickListener {
                dialog?.let {
                    info.onCloseClick.let { block ->
                        block?.invoke(it)
                    }
                }
            }
        }

        /**
         * Looks up the WebView and both ImageViews by id. Any id the layout lacks leaves its field
         * null, and the later ?. calls then skip it.
         */
        private fun initWebViewSingleButtonView(layoutId: Int) {
            super.initView(layoutId)
            webview = rootView?.findViewById(R.id.wb_agree_content)
            st_center = rootView?.findViewById(R.id.st_center)
            iv_receive_vip_close = rootView?.findViewById(R.id.iv_receive_vip_close)
        }

        fun setContent(content: String) {
            // Passes a null base URL and a null history URL, so relative links in the content have
            // no base to resolve against.
            webview?.loadDataWithBaseURL(null, getHtmlData(content), "text/html", "utf-8", null);
        }

        /**
         * Sets the window offset to x 0, y -200 and, unlike the other dialogs, leaves the width as
         * the style gives it.
         */
        fun setattributes() {
            val params = dialog?.window!!.attributes
            params.x = 0
            params.y = -200
            dialog?.window!!.attributes = params
        }

        /**
         * Prepends a style block to the caller's body HTML and wraps the result in a page whose
         * viewport meta fixes the scale at 1 and blocks zooming. The style block sets a white
         * background, 12px text on common tags, table borders and images capped to the page width.
         * For the body "<p>Hi</p>", the page holds the head with the viewport and image rule, then
         * a body of the style block followed by <p>Hi</p>.
         */
        private fun getHtmlData(bodyHTML: String): String {
            var bodyHTML = bodyHTML
            var head =
                "<style>*{margin:0;paading:0;max-width:100%;}html,body{font-size:16px!important;padding:1px;padding-bottom:10px;width:100%;box-sizing:border-box!important;background:#ffffff!important;word-break:break-all}table{font-size:16px!important;border:1px solid #333333;max-width:100%!important;}table td{font-size:12px!important;border-left:1px solid #9DA6BF;border-top:1px solid #9DA6BF;color:#9DA6BF!important;}img{max-width:100%!important;}div,p,h1,h2,h3,h4,h5,h6,strong,i,small,em,span,th,li{font-size:12px!important;color:#82614C!important;}caption,caption h2{text-align:center;color:#333333!important;}</style>"
            bodyHTML = head + bodyHTML
            return "<html><head><meta name=\"viewport\" content=\"width=device-width, " +
                    "initial-scale=1.0, maximum-scale=1, minimum-scale=1, user-scalable=no\">" +
                    " <style>img{max-width: 100%; width:auto; height:auto!important;}</style>" +
                    "</head><body>" + bodyHTML + "</body></html>"
        }
    }

    /**
     * 1.2 接受赠送VIP 窗口
     */
    class ReceiveWebViewDialog(info: WebViewDialogInfo) : BaseDialog() {

        var webview: WebView? = null
        var st_center: ImageView? = null
        var iv_receive_vip_close: ImageView? = null

        /**
         * Same constructor sequence as IfNeededWebViewDialog. The confirm button adds a repeat-tap
         * guard, and the WebView is made transparent at the end.
         */
        init {
            context = WeakReference(info.activity)
            initReceiveWebViewSingleButtonView(R.layout.remindialog_receive_vip_webview)
            initDialog()
            setattributes()
            setCancelable(info.cancelAble)
            setDialogOutSideCancelable(info.cancelOnTouchOutside)
            setContent(info.content.toString())
            // Reads the last accepted tap time with getKeyValue, using 0 when nothing is stored or
            // the value is not a Long, and accepts a tap only if more than 500 ms have passed. The
            // time is written only after an accepted tap. For taps at 1000, 1300 and 1600 ms, the
            // 1000 tap fires (1000 > 500), the 1300 tap is ignored (300), and the 1600 tap fires
            // (600).
            st_center?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val oneClickInterval = 500
                    //所有防重复点击共用的key
                    val key = "${"_x-X_x-X-x-X-xx_x-XX_x_".hashCode()}__C_L._"
                    // CommonRichTextDialog's two button listeners use this same receiver string
                    // and key, so all three guarded listeners read and write under one key.
                    val lastClickTime = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(key) as? Long ?: 0L
                    //当前点击时间
                    val now = System.currentTimeMillis()
                    //当前视图，距离上次点击的时间间隔，有效时间内判定为同一次点击
                    val caul = now - lastClickTime
                    if (caul > oneClickInterval) {
                        dialog?.let {
                            info.onConfirmClick.let { block ->
                                block?.invoke(it)
                            }
                        }
                        //存储，根据key可以获得最后一次点击的时间戳
                        "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(key, now)
                    }
                }
            })
            iv_receive_vip_close?.setOnClickListener {
                dialog?.let {
                    info.onCloseClick.let { block ->
                        block?.invoke(it)
                    }
                }
            }
            // Clears the WebView's own background (alpha 0 in #AARRGGBB form) to match the
            // transparent page background in getHtmlData, so the layout behind it shows through.
            webview?.setBackgroundColor(Color.parseColor("#00000000"))
        }

        private fun initReceiveWebViewSingleButtonView(layoutId: Int) {
            super.initView(layoutId)
            webview = rootView?.findViewById(R.id.wb_agree_content)
            st_center = rootView?.findViewById(R.id.st_center)
            iv_receive_vip_close = rootView?.findViewById(R.id.iv_receive_vip_close)
        }

        fun setContent(content: String) {
            webview?.loadDataWithBaseURL(null, getHtmlData(content), "text/html", "utf-8", null);
        }

        /**
         * Sets the width to 58/75 of the screen width, dividing first in integer math. A 1080 px
         * screen gives 1080 / 75 = 14, then 14 * 58 = 812 px, rather than the exact 835. Both
         * offsets are reset to 0.
         */
        fun setattributes() {
            val params = dialog?.window!!.attributes
            // 设置宽
            params.width = context!!.get()!!.resources.displayMetrics.widthPixels / 75 * 58
            params.x = 0
            params.y = 0
            dialog?.window!!.attributes = params
        }

        /**
         * Same page wrapper as in IfNeededWebViewDialog, except the body background is transparent
         * instead of white.
         */
        private fun getHtmlData(bodyHTML: String): String {
            var bodyHTML = bodyHTML
            var head =
                "<style>*{margin:0;paading:0;max-width:100%;}html,body{font-size:16px!important;padding:1px;padding-bottom:10px;width:100%;box-sizing:border-box!important;background:#00000000!important;word-break:break-all}table{font-size:16px!important;border:1px solid #333333;max-width:100%!important;}table td{font-size:12px!important;border-left:1px solid #9DA6BF;border-top:1px solid #9DA6BF;color:#9DA6BF!important;}img{max-width:100%!important;}div,p,h1,h2,h3,h4,h5,h6,strong,i,small,em,span,th,li{font-size:12px!important;color:#82614C!important;}caption,caption h2{text-align:center;color:#333333!important;}</style>"
            bodyHTML = head + bodyHTML
            return "<html><head><meta name=\"viewport\" content=\"width=device-width, " +
                    "initial-scale=1.0, maximum-scale=1, minimum-scale=1, user-scalable=no\">" +
                    " <style>img{max-width: 100%; width:auto; height:auto!important;}</style>" +
                    "</head><body>" + bodyHTML + "</body></html>"
        }
    }

    /**
     * Shows a fixed layout with only a close control. From its info it uses just the Activity and
     * the two cancel flags, and it keeps the style's window size.
     */
    class TackDialog(info: TackAuthDialogInfo) : BaseDialog() {
        var tv_close: View? = null

        init {
            context = WeakReference(info.activity)
            initTackDialog(R.layout.ocr_tack_pic_dialog)
            initDialog()
            setCancelable(info.cancelAble)
            setDialogOutSideCancelable(info.cancelOnTouchOutside)
            // tv_close!! throws NullPointerException if the layout has no view with that id. The
            // tap dismisses the dialog directly and does not call back to the caller.
            tv_close!!.setOnClickListener { dismiss() }
        }

        private fun initTackDialog(layoutId: Int) {
            super.initView(layoutId)
            tv_close = rootView?.findViewById(R.id.tv_close)
        }
    }


    /**
     * 2.自定义标题内容按钮的提示对话框 （两个按钮）
     */
    class TitleTwnBtnDialog(info: OkayDoubleButtonDialogInfo) : BaseDialog() {

        /**
         * Copied from info.spanOnclickable. At the end of init it decides whether the content is
         * passed to the span utility.
         */
        var spanClickable: Boolean = false
        var st_title: OKTextView? = null
        var st_content: OKTextView? = null
        var st_left: OKTextView? = null
        var st_right: OKTextView? = null

        init {
            context = WeakReference(info.activity)
            initTitleTwoBtnDialogView(R.layout.remindialog_title_content_two_btn)
            spanClickable = info.spanOnclickable
            initDialog()
            setattributes()
            setCancelable(info.cancelAble)
            setDialogOutSideCancelable(info.cancelOnTouchOutside)
            setTitle(info.title)
            setContent(info.content.toString())
            setLeft(info.buttonTextLeft)
            setRight(info.buttonTextRight)
            // Both buttons pass the Dialog to their callback and do not dismiss it themselves. A
            // null callback makes the tap a no-op.
            st_left?.setOnClickListener {
                dialog?.let {
                    info.onLeftClick.let { block ->
                        block?.invoke(it)
                    }
                }
            }
            st_right?.setOnClickListener {
                dialog?.let {
                    info.onRightClick.let { block ->
                        block?.invoke(it)
                    }
                }
            }
            // Runs after setContent, so the plain text is already in place. resetSpanContent gets
            // the same content string together with info.textSpans and info.onSpanTextClick to
            // rework st_content.
            if (spanClickable) {
                OkayTextSpanUtil.resetSpanContent(
                    st_content,
                    info.content.toString(),
                    info.textSpans,
                    info.onSpanTextClick
                )
            }
        }

        private fun initTitleTwoBtnDialogView(layoutId: Int) {
            super.initView(layoutId)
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

        /**
         * Width is 58/75 of the screen width, divided first, so 1080 px gives 812 px. Height and
         * offsets come from the style.
         */
        fun setattributes() {
            val params = dialog?.window!!.attributes
            // 设置宽
            params.width = context!!.get()!!.resources.displayMetrics.widthPixels / 75 * 58
            dialog?.window!!.attributes = params
        }
    }

    /**
     * 3.自定义内容按钮的提示对话框 （两个按钮）
     */
    class ContentTwnBtnDialog(info: OkayDoubleButtonDialogInfo) : BaseDialog() {

        var st_content: OKTextView? = null
        var st_left: OKTextView? = null
        var st_right: OKTextView? = null

        /**
         * Same sequence as TitleTwnBtnDialog without a title view or span handling, so info.title,
         * info.textSpans and info.onSpanTextClick go unused here.
         */
        init {
            context = WeakReference(info.activity)
            initTitleTwoBtnDialogView(R.layout.remindialog_content_two_btn)
            initDialog()
            setattributes()
            setCancelable(info.cancelAble)
            setDialogOutSideCancelable(info.cancelOnTouchOutside)
            setContent(info.content.toString())
            setLeft(info.buttonTextLeft)
            setRight(info.buttonTextRight)
            st_left?.setOnClickListener {
                dialog?.let {
                    info.onLeftClick.let { block ->
                        block?.invoke(it)
                    }
                }
            }
            st_right?.setOnClickListener {
                dialog?.let {
                    info.onRightClick.let { block ->
                        block?.invoke(it)
                    }
                }
            }
        }

        private fun initTitleTwoBtnDialogView(layoutId: Int) {
            super.initView(layoutId)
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

        /**
         * Same 58/75 width rule as TitleTwnBtnDialog, with the division done first.
         */
        fun setattributes() {
            val params = dialog?.window!!.attributes
            // 设置宽
            params.width = context!!.get()!!.resources.displayMetrics.widthPixels / 75 * 58
            dialog?.window!!.attributes = params
        }
    }

    /**
     * 4.自定义标题内容按钮的提示对话框 （一个按钮）
     */
    class TitleSingleBtnDialog(info: OkaySingleButtonDialogInfo) : BaseDialog() {
        /**
         * Must be assigned before setattributes runs, because that reads it to choose the window
         * width. init sets it right after inflating and before initDialog.
         */
        var mSpanClick: Boolean = false
        var st_title: OKTextView? = null
        var st_content: OKTextView? = null
        var st_center: OKTextView? = null

        init {
            context = WeakReference(info.activity)
            initTitleSingleDialogView(R.layout.remindialog_title_content_single_btn)
            mSpanClick = info.spanOnclickable
            initDialog()
            setattributes()
            setTitle(info.title)
            setContent(info.content.toString())
            setCenter(info.buttonText)
            setCancelable(info.cancelAble)
            setDialogOutSideCancelable(info.cancelOnTouchOutside)
            // Passes the Dialog to info.onClick only while the dialog exists. Dismissing is left
            // to the callback.
            st_center?.setOnClickListener {
                dialog?.let {
                    info.onClick.let { block ->
                        block?.invoke(it)
                    }
                }
            }
            // With span clicking on, a tap on the content (which names the linked agreement) runs
            // onSpanOnclick.
            if (mSpanClick) st_content?.setOnClickListener { info.onSpanOnclick?.invoke() }
        }

        private fun initTitleSingleDialogView(layoutId: Int) {
            super.initView(layoutId)
            st_title = rootView?.findViewById(R.id.st_title)
            st_content = rootView?.findViewById(R.id.st_content)
            st_center = rootView?.findViewById(R.id.st_center)
        }

        fun setTitle(title: String) {
            st_title?.text = title
        }

        fun setContent(content: String) {
            st_content?.text = content
        }

        fun setCenter(center: String) {
            st_center?.text = center
        }

        /**
         * With span clicking on, the width is 64/75 of the screen, otherwise 58/75. On a 1080 px
         * screen that is 14 * 64 = 896 px versus 14 * 58 = 812 px.
         */
        fun setattributes() {
            val params = dialog?.window!!.attributes
            // 设置宽
            if (mSpanClick)
                params.width = context!!.get()!!.resources.displayMetrics.widthPixels / 75 * 64
            else
                params.width = context!!.get()!!.resources.displayMetrics.widthPixels / 75 * 58
            dialog?.window!!.attributes = params
        }
    }

    /**
     * 5.自定义内容按钮的提示对话框 （一个按钮）
     */
    class NoTitleSingleBtnDialog(info: OkaySingleButtonDialogInfo) : BaseDialog() {

        var st_content: OKTextView? = null
        var st_center: OKTextView? = null

        /**
         * Content and button text are set before the cancel flags. That order has no effect here,
         * since the flags only apply once the dialog is shown.
         */
        init {
            context = WeakReference(info.activity)
            initTitleSingleDialogView(R.layout.remindialog_notitle_content_single_btn)
            initDialog()
            setattributes()
            setContent(info.content.toString())
            setCenter(info.buttonText)
            setCancelable(info.cancelAble)
            setDialogOutSideCancelable(info.cancelOnTouchOutside)
            st_center?.setOnClickListener {
                dialog?.let {
                    info.onClick.let { block ->
                        block?.invoke(it)
                    }
                }
            }
        }

        private fun initTitleSingleDialogView(layoutId: Int) {
            super.initView(layoutId)
            st_content = rootView?.findViewById(R.id.st_content)
            st_center = rootView?.findViewById(R.id.st_center)
        }

        fun setContent(content: String) {
            st_content?.text = content
        }

        fun setCenter(center: String) {
            st_center?.text = center
        }

        /**
         * Fixed 58/75 screen width, with the integer division done before the multiplication.
         */
        fun setattributes() {
            val params = dialog?.window!!.attributes
            // 设置宽
            params.width = context!!.get()!!.resources.displayMetrics.widthPixels / 75 * 58
            dialog?.window!!.attributes = params
        }
    }

    /**
     * 6.添加 进度条 形式的 对话框
     */
    class ForceUpdateDialog(info: OkayForceUpdateDialogInfo) : BaseDialog() {
        /**
         * Assigned before setattributes for the same reason as in TitleSingleBtnDialog: it selects
         * between the 64/75 and 58/75 widths.
         */
        var mSpanClick: Boolean = false
        var st_title: OKTextView? = null
        var st_content: OKTextView? = null
        var st_center: OKTextView? = null

        /**
         * or_normal and or_progress are alternative panels. setProgress hides the first and shows
         * the second.
         */
        var or_normal: OKRelativeLayout? = null
        var or_progress: OKRelativeLayout? = null
        var ot_forceTitle: OKTextView? = null
        var progressbar: MyProgressBar? = null
        var progressText: OKTextView? = null

        /**
         * setProgress runs after setCenter, so the button label from info.buttonText is replaced,
         * and the dialog opens already in its progress state. dialogOffer is called last with this
         * instance, which is how the caller gets a reference for updateProgress.
         */
        init {
            context = WeakReference(info.activity)
            initTitleSingleDialogView(R.layout.remindialog_force_update)
            mSpanClick = info.spanOnclickable
            initDialog()
            setattributes()
            setTitle(info.title)
            setContent(info.content.toString())
            setCenter(info.buttonText)
            setCancelable(info.cancelAble)
            setDialogOutSideCancelable(info.cancelOnTouchOutside)
            setProgress()
            st_center?.setOnClickListener {
                dialog?.let {
                    info.onClick.let { block ->
                        block?.invoke(it)
                    }
                }
            }
            info.dialogOffer?.invoke(this)

        }

        private fun initTitleSingleDialogView(layoutId: Int) {
            super.initView(layoutId)
            st_title = rootView?.findViewById(R.id.st_title)
            st_content = rootView?.findViewById(R.id.st_content)
            st_center = rootView?.findViewById(R.id.st_center)
            or_normal = rootView?.findViewById(R.id.or_normal)
            or_progress = rootView?.findViewById(R.id.or_progress)
            ot_forceTitle = rootView?.findViewById(R.id.st_force_update_title)
            progressbar = rootView?.findViewById(R.id.progressbar)
            progressText = rootView?.findViewById(R.id.progress_text)
        }

        private fun setTitle(title: String) {
            st_title?.text = title
        }

        private fun setContent(content: String) {
            st_content?.text = content
        }

        private fun setCenter(center: String) {
            st_center?.text = center
        }

        private fun setattributes() {
            val params = dialog?.window!!.attributes
            // 设置宽
            if (mSpanClick)
                params.width = context!!.get()!!.resources.displayMetrics.widthPixels / 75 * 64
            else
                params.width = context!!.get()!!.resources.displayMetrics.widthPixels / 75 * 58
            dialog?.window!!.attributes = params
        }

        /**
         * Switches the layout to the progress panel and sets the progress heading ("updating,
         * please wait") and the button's retry label.
         */
        private fun setProgress() {
            or_normal?.visibility = View.GONE
            or_progress?.visibility = View.VISIBLE
            ot_forceTitle?.text = "更新中，请稍后..."
            st_center?.text = "重新更新"
        }

        /**
         * Acts only when both the label and the bar were found, and hands pro to the bar
         * unchanged. The label shows pro followed by %, since pro * 100 / 100 equals pro in
         * integer math for ordinary values, so 42 shows "42%".
         */
        fun updateProgress(pro: Int) {
            progressText?.let {
                progressbar?.let { bar ->
                    bar.setProgress(pro)
                    progressText?.text = "${(pro * 100 / 100)}%"
                }
            }
        }
    }


    /**
     * 7.xml 布局文件中有富文本的 对话框 （两个按钮）
     */
    class CommonRichTextDialog(info: RichText2ButtonDialogInfo) : BaseDialog() {

        var st_title: OKTextView? = null
        var webview: WebView? = null
        var st_left: OKTextView? = null
        var st_right: OKTextView? = null
        /**
         * Copied from info.richTextClickable. The WebViewClient reads it on each link navigation,
         * so a later change applies to the next link tapped.
         */
        var intercepUrl: Boolean = false
        /**
         * Receives the Dialog and the tapped URL. When it is null, intercepted links are swallowed
         * and nothing happens.
         */
        var onRichTextClick: ((dialog: Dialog?, url: String?) -> Unit)? = null

        init {
            context = WeakReference(info.activity)
            intercepUrl = info.richTextClickable
            onRichTextClick = info.onRichTextClick
            initAgreementDialogView(R.layout.remindialog_privacy_protocol_update)
            initDialog()
            setattributes()
            setCancelable(info.cancelAble)
            setDialogOutSideCancelable(info.cancelOnTouchOutside)
            setTitle(info.title)
            setContent(info.content)
            setLeft(info.buttonLeftText)
            setRight(info.buttonRighttext)
            // Same 500 ms guard as in ReceiveWebViewDialog, with the same receiver string and key.
            // The right button repeats it exactly, so both buttons read and write under one key.
            // Only an accepted tap updates the stored time.
            st_left?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val oneClickInterval = 500
                    //所有防重复点击共用的key
                    val key = "${"_x-X_x-X-x-X-xx_x-XX_x_".hashCode()}__C_L._"
                    val lastClickTime = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(key) as? Long ?: 0L
                    //当前点击时间
                    val now = System.currentTimeMillis()
                    //当前视图，距离上次点击的时间间隔，有效时间内判定为同一次点击
                    val caul = now - lastClickTime
                    if (caul > oneClickInterval) {
                        dialog?.let {
                            info.onLeftClick.let { block ->
                                block?.invoke(it)
                            }
                        }
                        //存储，根据key可以获得最后一次点击的时间戳
                        "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(key, now)
                    }
                }
            })
            st_right?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val oneClickInterval = 500
                    //所有防重复点击共用的key
                    val key = "${"_x-X_x-X-x-X-xx_x-XX_x_".hashCode()}__C_L._"
                    val lastClickTime = "_x-X_x-X-x-X-xx_x-XX_x_".getKeyValue(key) as? Long ?: 0L
                    //当前点击时间
                    val now = System.currentTimeMillis()
                    //当前视图，距离上次点击的时间间隔，有效时间内判定为同一次点击
                    val caul = now - lastClickTime
                    if (caul > oneClickInterval) {
                        dialog?.let {
                            info.onRightClick.let { block ->
                                block?.invoke(it)
                            }
                        }
                        //存储，根据key可以获得最后一次点击的时间戳
                        "_x-X_x-X-x-X-xx_x-XX_x_".setKeyValue(key, now)
                    }
                }
            })
        }

        private fun initAgreementDialogView(layoutId: Int) {
            super.initView(layoutId)
            st_title = rootView?.findViewById(R.id.st_title)
            // In this layout the id st_content belongs to a WebView, not to the text view that the
            // same id finds in the other dialogs.
            webview = rootView?.findViewById(R.id.st_content)
            st_left = rootView?.findViewById(R.id.st_left)
            st_right = rootView?.findViewById(R.id.st_right)
            // File access is turned off before any content is loaded into this WebView.
            webview?.settings?.setAllowFileAccess(false);
            webview?.setWebViewClient(object : WebViewClient() {
                // When intercepUrl is true, this returns true so the WebView does not navigate,
                // and hands the dialog and URL to onRichTextClick. Otherwise the default client
                // decides. Data loaded through loadDataWithBaseURL reaches this callback only when
                // a link inside it is followed.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (intercepUrl) {
                        dialog?.let { dialog ->
                            onRichTextClick?.invoke(dialog, url)
                        }
                        return true
                    } else {
                        return super.shouldOverrideUrlLoading(view, url)
                    }
                }
            })
        }

        fun setTitle(title: String) {
            st_title?.text = title
        }

        fun setContent(content: String) {
            webview?.loadDataWithBaseURL(null, getHtmlData(content), "text/html", "utf-8", null);
        }

        fun setLeft(left: String) {
            st_left?.text = left
        }

        fun setRight(right: String) {
            st_right?.text = right
        }

        /**
         * Width is 65/75 of the screen, wider than the plain text dialogs. 1080 px gives 14 * 65 =
         * 910 px.
         */
        fun setattributes() {
            val params = dialog?.window!!.attributes
            // 设置宽
            params.width = context!!.get()!!.resources.displayMetrics.widthPixels / 75 * 65
            dialog?.window!!.attributes = params
        }

        /**
         * Styles the page with dark 16px text on white, 10px top and bottom and 15px side padding,
         * and dark table borders. Its viewport meta blocks user zoom but, unlike the other two
         * WebView dialogs, sets no minimum or maximum scale.
         */
        private fun getHtmlData(bodyHTML: String): String {
            var bodyHTML = bodyHTML
            val head =
                "<style>*{margin:0;paading:0;max-width:100%;}html,body{font-size:16px!important;padding:10px 15px 10px 15px;width:100%;box-sizing:border-box!important;background:#FFFFFF!important;word-break:break-all}table{font-size:16px!important;border:1px solid #151515;max-width:100%!important;}table td{font-size:16px!important;border-left:1px solid #151515;border-top:1px solid #151515;color:#151515!important;}img{max-width:100%!important;}div,p,h1,h2,h3,h4,h5,h6,strong,i,small,em,span,th,li{font-size:16px!important;color:#151515!important;}caption,caption h2{text-align:center;color:#151515!important;}</style>"
            bodyHTML = head + bodyHTML
            return "<html><head><meta name=\"viewport\" content=\"width=device-width, " +
                    "initial-scale=1.0, user-scalable=no\">" +
                    " <style>img{max-width: 100%; width:auto; height:auto!important;}</style>" +
                    "</head><body>" + bodyHTML + "</body></html>"
        }
    }


}
