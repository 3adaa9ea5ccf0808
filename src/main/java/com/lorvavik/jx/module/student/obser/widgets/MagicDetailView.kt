/*
 * Shows one of three views inside the given container, picked by a report's analysis status:
 * analysing, a result list, or a failure reason. updateUI is the entry point: it clears the
 * container, fills the success or failure view through its helper, then attaches that view. The
 * views, adapter and layout manager are created lazily on first use and reused on later calls.
 */
package com.lorvavik.jx.module.student.obser.widgets

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvavik.jx.lib.baseutil.U
import com.lorvavik.jx.module.student.obser.R
import com.lorvavik.jx.module.student.obser.adapter.DetailAdapter
import com.lorvavik.jx.module.student.obser.bean.LearningSituationDetailResp

class MagicDetailView(var context: Context, var flContainer: ViewGroup) {

    /**
     * Inflated with attachToRoot false, so updateUI can add it to flContainer itself.
     */
    val successView: View by lazy {
        LayoutInflater.from(this@MagicDetailView.context).inflate(
            R.layout.magic_detail_success_view,
            this@MagicDetailView.flContainer,
            false
        )
    }

    val anasysingView: View by lazy {
        LayoutInflater.from(this@MagicDetailView.context).inflate(
            R.layout.magic_detail_anaysing_view,
            this@MagicDetailView.flContainer,
            false
        )
    }

    val failedView: View by lazy {
        LayoutInflater.from(this@MagicDetailView.context).inflate(
            R.layout.magic_detail_failed_view,
            this@MagicDetailView.flContainer,
            false
        )
    }

    val detailAdapter: DetailAdapter by lazy {
        DetailAdapter(this@MagicDetailView.context)
    }

    val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this@MagicDetailView.context)
    }
    var TAG: String = MagicDetailView::class.java.simpleName

    /**
     * 根据当前的报告返回的状态刷新信息
     */
    fun updateUI(data: LearningSituationDetailResp.Data?) {
        // A null response returns early and leaves whatever view is already shown.
        if (data == null) {
            return
        }
        // Clearing first keeps only one state view in the container; a status other than 0, 1 or 2
        // leaves it empty.
        flContainer.removeAllViews()
        when (data.analyse_status_id) {
            0 -> {
                //正在分析中
                flContainer.addView(anasysingView)
            }
            1 -> {
                //展示结果
                updateSuccess(data)
                flContainer.addView(successView)
            }
            2 -> {
                updateFaile(data.fail_reason)
                flContainer.addView(failedView)
            }
        }
    }

    private fun updateSuccess(data: LearningSituationDetailResp.Data) {
        val rvDetails = successView.findViewById<RecyclerView>(R.id.rvDetails)
        rvDetails.adapter = detailAdapter
        rvDetails.layoutManager = linearLayoutManager
        val data1 = ArrayList<Any>()
        // The recommendation entry, when present, goes first, so it is listed above the k_data
        // items.
        if (!data.remark.isNullOrEmpty()) {
            //有推荐信息
            val element = DetailAdapter.RecommendBean()
            element.recommend = data.remark
            data1.add(element)
        }
        data1.addAll(data.k_data)
        // This registers a new listener every time updateSuccess runs.
        successView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                val height = bottom - top
                // For example, a success view laid out 600dp tall is over the 500dp limit, so the
                // list is fixed at 350dp.
                if (height > U.dp2px(500)) {
                    //需要进时两个数字 一个是rv的高度  一个是屏幕的高度
                    val layoutParams = rvDetails.layoutParams
                    layoutParams.height = U.dp2px(350)
                    rvDetails.layoutParams = layoutParams
                    Log.d(
                        TAG,
                        "rvDetails  高度过高,需要进行固定高度. 屏幕高度:" + U.getPhoneScreenHeight() + "  " + rvDetails.layoutParams.height + " "
                    )
                }
            }
        })
        detailAdapter.setDatas(data1)
        Log.d(TAG, "设置rv的数据............")
    }

    private fun updateFaile(msg: String) {
        // The message is shown after a fixed label, so an empty reason still shows the label.
        failedView.findViewById<TextView>(R.id.tvFailed).text = "失败原因: $msg"
    }

}
