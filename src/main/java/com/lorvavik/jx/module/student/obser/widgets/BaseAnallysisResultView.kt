/*
 * Base for the analysis result cards. Building one stores the data, inflates the subclass layout
 * into this LinearLayout and calls updateUI at once, so subclasses fill their views during
 * construction. It also provides a picture-viewer launcher and a way to put a subject badge, drawn
 * from a small layout into a bitmap, in front of a line of text.
 */
package com.lorvavik.jx.module.student.obser.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvavik.jx.module.base.ui.util.ActRouteUtil
import com.lorvavik.jx.module.base.values.OkayActivityRoute
import com.lorvavik.jx.module.student.obser.R
import com.lorvavik.jx.module.student.obser.bean.LearningSituationDetailResp.Data
import com.lorvavik.jx.module.student.obser.util.getSubjectText

abstract class BaseAnallysisResultView(context: Context, data: Data) : LinearLayout(context) {

    var data: Data? = null

    /**
     * updateUI runs inside the base constructor, so any property initializer declared in a
     * subclass has not run yet when updateUI reads it.
     */
    init {
        initData(data)
    }

    private fun initData(data: Data) {
        this.data = data

        // Inflating with this view as the root attaches the layout's children to it, which is what
        // lets updateUI find them with findViewById.
        LayoutInflater.from(context).inflate(getLayoutId(), this)
        updateUI()
    }

    fun startPictureViewerActivity(url: String) {
        ActRouteUtil.launchOkayActivity(
            context,
            OkayActivityRoute.PictureViewerActivity
        ) { intent ->
            intent.putExtra("image_url", url)
        }
    }


    open fun setContentWithSubject(tv: TextView, subject: String, content: String) {
        if (TextUtils.isEmpty(subject)) {
            tv.text = content
            return
        }
        // 开头的占位文字会被学科图标替换
        val str = "[icon]  $content"

        val ssb = SpannableString(str)
        val drawable = layoutToDrawable(getSubjectText(subject))
        // Bounds equal to the bitmap's intrinsic size keep the badge at the size the subject
        // layout measured.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val canter_align_span = CenterAlignImageSpan(
            drawable,
            DynamicDrawableSpan.ALIGN_BASELINE
        )
        // The range 0 to 6 covers exactly the six characters of "[icon]", so the badge replaces
        // them and the two spaces after it separate the badge from the content. Changing the
        // placeholder also requires changing this end index.
        ssb.setSpan(canter_align_span, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tv.text = ssb
    }

    private fun layoutToDrawable(subject: String): Drawable {
        val inflate = LayoutInflater.from(context).inflate(R.layout.obser_layout_subject, null)
        val tv = inflate.findViewById<TextView>(R.id.subject_tv)
        tv.text = subject
        val imageBitmap = copyByCanvas(inflate)
        return BitmapDrawable(resources, imageBitmap)
    }

    /**
     * 创建位图
     */
    private fun copyByCanvas(view: View): Bitmap {
        // UNSPECIFIED lets the detached badge view take its natural size; a measured width or
        // height of zero would make createBitmap throw.
        view.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        val width = view.measuredWidth
        val height = view.measuredHeight
        // 按测量出的尺寸布局后再绘制到位图
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        canvas.save()
        return bitmap
    }

    open fun convertViewToBitmap(view: View): Bitmap {
        view.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.buildDrawingCache()
        // This returns the view's own drawing cache, not a fresh bitmap, so the view owns it and
        // may replace or recycle it later.
        val bitmap = view.drawingCache
        return bitmap
    }

    abstract fun getLayoutId(): Int
    abstract fun updateUI()
}
