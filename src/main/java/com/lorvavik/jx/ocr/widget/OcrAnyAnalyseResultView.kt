/*
 * Shows the analysis result of a record inside a given container, using an analysing, success or
 * failure layout chosen by status. updateUI clears the container and adds one lazily inflated
 * layout. On success it fills a list adapter with the knowledge entries plus an optional remark
 * row, and it caps the list height when the layout grows too tall.
 */
package com.lorvavik.jx.ocr.widget

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvavik.jx.ocr.R
import com.lorvavik.jx.ocr.adapter.OcrAnyRecordDetailAdapter
import com.lorvavik.jx.ocr.model.bean.OcrAnyAnalyseResultResp

class OcrAnyAnalyseResultView(
    var context: Context,
    var flContainer: ViewGroup
) {

    var TAG: String = OcrAnyAnalyseResultView::class.java.simpleName

    val successView: View by lazy {
        LayoutInflater.from(context)
            .inflate(R.layout.ocr_magic_detail_success_view, flContainer, false)
    }

    val anasysingView: View by lazy {
        LayoutInflater.from(context)
            .inflate(R.layout.ocr_magic_detail_anaysing_view, flContainer, false)
    }

    val failedView: View by lazy {
        LayoutInflater.from(context)
            .inflate(R.layout.ocr_magic_detail_failed_view, flContainer, false)
    }

    val ocrAnyRecordDetailView by lazy {
        OcrAnyRecordDetailAdapter(context)
    }

    val linearLayoutManager by lazy {
        LinearLayoutManager(context)
    }

    val phoneScreenHeight by lazy {
        context.resources.displayMetrics.heightPixels
    }

    /**
     * Null data leaves the current content in place; a status other than 0, 1 or 2 leaves the
     * container empty, since it is cleared first.
     */
    fun updateUI(data: OcrAnyAnalyseResultResp.Data?) {
        if(data == null) {
            return
        }
        // Each layout is inflated once and then reused, so it must be detached before it can be
        // added again.
        flContainer.removeAllViews()
        when (data.status) {
            0 -> {
                Log.d(TAG, "待分析中。。。")
                flContainer.addView(anasysingView)
            }
            1 -> {
                Log.d(TAG, "分析完成。。。")

                flContainer.addView(successView)
                updateSuccess(data)
            }

            2 -> {
                Log.d(TAG, "分析失败原因：${data.failReason}")
                flContainer.addView(failedView)
                updateFaile(data.failReason)
            }

        }

    }

    private fun updateSuccess(data: OcrAnyAnalyseResultResp.Data) {
        var rvDetails = successView.findViewById<RecyclerView>(R.id.rvDetails)
        val rl_empty = successView.findViewById<RelativeLayout>(R.id.rl_empty)
        val ll_content = successView.findViewById<LinearLayout>(R.id.ll_content)

        rvDetails.adapter = ocrAnyRecordDetailView
        rvDetails.layoutManager = linearLayoutManager


        val mdatas = ArrayList<Any>()
        // With no knowledge entries the empty placeholder replaces the content block, though a
        // remark can still be appended to the list.
        if(data.knowLedgeDegree == null || data.knowLedgeDegree.isEmpty()) {
            //需要设置空页面信息
            ll_content.visibility = View.GONE
            rl_empty.visibility = View.VISIBLE
        } else {
            ll_content.visibility = View.VISIBLE
            rl_empty.visibility = View.GONE
            mdatas.addAll(data.knowLedgeDegree)
        }
        // The remark goes last, after any knowledge entries, as a single recommend row.
        if (!data.remark.isNullOrEmpty()) {
            val recommend = OcrAnyRecordDetailAdapter.RecommendBean()
            recommend.recommend = data.remark
            mdatas.add(recommend)
        }

        // This fires after each layout pass of the success view. For example, at density 2, 500dp
        // is 1000px, so a 1200px-tall view sets the list height to 350dp, which is 700px.
        successView.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
                var mheight = bottom - top
                var h = dp2px(500)
                //内容高度超过 500dp 时, 列表改为固定高度 350dp
                if (mheight > h) {
                    var layoutParams = rvDetails.layoutParams
                    //设置为固定高度
                    layoutParams.height = dp2px(350)
                    rvDetails.layoutParams = layoutParams
                    Log.d(TAG ,"rvDetails  高度过高,需要进行固定高度. 屏幕高度:${phoneScreenHeight}  ${rvDetails.layoutParams.height} ")
                }


        }

        // Clearing the adapter's list first drops rows from any earlier update before the new rows
        // are set.
        ocrAnyRecordDetailView.mdatas.clear()
        ocrAnyRecordDetailView.setDatas(mdatas)

        Log.d(TAG, "设置rv的数据............")
    }

    private fun updateFaile(msg: String) {
        val tvFailed = failedView.findViewById<TextView>(R.id.tvFailed)
        tvFailed.text = "失败原因: $msg"
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dp2px(dp: Int): Int {
        val scale: Float = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }
}
