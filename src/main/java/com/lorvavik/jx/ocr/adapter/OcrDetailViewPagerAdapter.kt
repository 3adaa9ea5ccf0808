/*
 * Pages through detail photos in a ViewPager, with one inflated page per list entry.
 * instantiateItem takes the photo URL and overlay data from either of two item types and passes
 * them to showPic. showPic loads the bitmap with Glide and, once it arrives, draws rectangle
 * outlines through one OcrRectMarker shared by all pages, or point marks through
 * mergeMyNotKnownChoice. Because the marker is shared, each rectangle render clears it first, and
 * overlay rendering waits until the image view has been measured.
 */
package com.lorvavik.jx.ocr.adapter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.model.bean.ClapDetailData
import com.lorvavik.jx.ocr.model.bean.JkDetailItem
import com.lorvavik.jx.ocr.model.bean.PointF
import com.lorvavik.jx.ocr.model.bean.Rectangle
import com.lorvavik.jx.ocr.util.OcrLifecycleResourceProvider
import com.lorvavik.jx.ocr.util.OcrRectMarker
import com.lorvavik.jx.ocr.util.mergeMyNotKnownChoice
import com.lorvavik.phone.common.widgets.TransformativeImageView
import com.lorvavik.phone.bridge.internal.value
import java.util.ArrayList

class OcrDetailViewPagerAdapter(private val mContext: AppCompatActivity) : PagerAdapter() {

    /**
     * Entries of any type are accepted; only JkDetailItem and ClapDetailData get a photo, and
     * other types leave the page as inflated.
     */
    private var mdatas: List<Any> = ArrayList()

    /**
     * A null list is ignored and the current pages stay; otherwise the given list is kept by
     * reference.
     */
    fun setDatas(datas: List<Any>?) {
        if (datas != null) {
            this.mdatas = datas
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        return mdatas.size
    }

    /**
     * The key returned by instantiateItem is the page view itself, so an identity check matches
     * them.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The layout is inflated without attaching, so it can be added to the pager explicitly and
        // returned as the page key.
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.ocr_item_clap_detail, container, false)
        val ivMagicPhoto = inflate.findViewById<TransformativeImageView>(R.id.ivMagicPhoto)
        container.addView(inflate)
        var data = mdatas[position]
        if (data is JkDetailItem) {
            showPic(ivMagicPhoto, data.photoUrl, data.rectangularList, data.pointList)
        } else if (data is ClapDetailData) {
            showPic(ivMagicPhoto, data.photoUrl, data.rectangularList, data.pointList)
        }
        return inflate
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * 显示原图
     */
    private fun showPic(ivMagicPhoto: TransformativeImageView,
                        photoUrl: String?, rectangularList: ArrayList<Rectangle>?,
                        pointList: ArrayList<PointF>?) {

        //查看原图
            Glide
                    .with(mContext)
                    .asBitmap()
                    .load(photoUrl)
                    .placeholder(R.drawable.ocr_image_default)
                    .error(R.drawable.ocr_image_default)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            ivMagicPhoto.setImageDrawable(errorDrawable)
                        }

                        override fun onLoadStarted(placeholder: Drawable?) {
                            ivMagicPhoto.setImageDrawable(placeholder)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            ivMagicPhoto.setImageDrawable(placeholder)
                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // With neither rectangles nor points, the bitmap is shown as loaded.
                            if (pointList.isNullOrEmpty() && rectangularList.isNullOrEmpty()) {
                                ivMagicPhoto.setImageBitmap(resource)
                                return
                            }
                            // Not laid out yet: retry once the view has been measured
                            if (ivMagicPhoto.measuredWidth == 0) {
                                // This re-runs the same callback on a later pass of the message
                                // loop, and it keeps reposting until a width has been measured.
                                ivMagicPhoto.post(Runnable {
                                    onResourceReady(resource, transition)
                                })
                                return
                            }
                            // Rectangles take precedence: when both lists are present, the points
                            // are not drawn.
                            if (rectangularList?.isNotEmpty().value()) {
                                val allP = RectF(0f, 0f, resource.width.toFloat(), resource.height.toFloat())
                                val fitP = RectF(0f, 0f, ivMagicPhoto.width.toFloat(), ivMagicPhoto.height.toFloat())
                                val fitMatrix = Matrix()
                                // Example: a 2000x1000 bitmap in a 1000x1000 view scales by 0.5
                                // and is centred, so its bounds map to (0, 250, 1000, 750).
                                fitMatrix.setRectToRect(allP, fitP, Matrix.ScaleToFit.CENTER)
                                rectMarker.let { marker ->
                                    marker.clear()
                                    marker.updateMatrix(fitMatrix, fitP, allP)
                                    rectangularList?.let {
                                        it.forEach { rec ->
                                            marker.addRectUnit(true, rec.l, rec.t, rec.r, rec.b)
                                        }
                                    }
                                }

                                // fitP now holds the image's on-screen bounds, which are (0, 250,
                                // 1000, 750) in the example.
                                fitMatrix.mapRect(fitP, allP)
                                // The scaled copy takes its size from the mapped bounds (1000x500
                                // here), and its content starts at the copy's origin, not at the
                                // mapped offset.
                                val target = Bitmap.createBitmap(resource, 0, 0, resource.width, resource.height, fitMatrix, true)
                                val canvas = Canvas(target)
                                // This shifts the marker's view-space drawing into the copy, so a
                                // point at view y = 250 lands on bitmap row 0.
                                canvas.translate(-fitP.left, -fitP.top)
                                rectMarker.drawer.draw(canvas)
                                ivMagicPhoto.setImageBitmap(target)
                            } else {
                                // Builds one [x, y] pair per point for mergeMyNotKnownChoice, in
                                // list order.
                                val p = Array(pointList?.size.value()) { emptyArray<Float>() }
                                pointList?.forEachIndexed { index, pointF ->
                                    p[index] = arrayOf(pointF.x, pointF.y)
                                }
                                val bm = resource.mergeMyNotKnownChoice(mContext, p, true)
                                ivMagicPhoto.setImageBitmap(bm)
                            }
                        }
                    })
    }

    /**
     * The marker is created on the first rectangle render and reused by every page; its resource
     * provider is bound to the activity lifecycle.
     */
    private val rectMarker: OcrRectMarker by lazy {
        OcrRectMarker().apply {
            init(mContext, OcrLifecycleResourceProvider(mContext, mContext.lifecycle), { })
        }
    }
}
