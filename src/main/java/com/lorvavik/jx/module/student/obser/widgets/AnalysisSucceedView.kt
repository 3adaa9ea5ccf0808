/*
 * Shows a finished analysis. updateUI first gives the RecyclerView a layout manager, then sets the
 * status, the upload time and an optional remark. It loads the paper image, passes k_data to
 * AnalysisSucceedViewHelper to fill the knowledge list, and opens the picture viewer when the
 * image is tapped. This view draws no subject badge.
 */
package com.lorvavik.jx.module.student.obser.widgets

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorvavik.jx.module.student.obser.AnalysisSucceedViewHelper
import com.lorvavik.jx.module.student.obser.R
import com.lorvavik.jx.module.student.obser.bean.LearningSituationDetailResp.Data
import com.lorvavik.jx.module.student.obser.util.getUplodTime

class AnalysisSucceedView(context: Context, data: Data) :
    BaseAnallysisResultView(context, data) {

    override fun getLayoutId(): Int = R.layout.obser_layout_analysis_succeed

    override fun updateUI() {

        // This must run before showKnowledge, because a RecyclerView without a layout manager lays
        // out none of its items.
        initView()

        data?.let {
            val analyse_status_tv = findViewById<TextView>(R.id.analyse_status_tv)
            analyse_status_tv.text = it.analyse_status

            val upload_time = findViewById<TextView>(R.id.upload_time)
            upload_time.text = "${getUplodTime(it.created_at)}拍传"

            val remark = findViewById<TextView>(R.id.remark)
            // A null or empty remark hides the row with GONE, so it takes no space; otherwise the
            // remark is shown as plain text.
            remark.visibility = if (!it.remark.isNullOrEmpty()) View.VISIBLE else View.GONE
            remark.text = it.remark

            val context1 = context
            if (context1 is Activity) {
                if (!context1.isFinishing) {
                    Glide.with(context1).load(it.image_url)
                        .placeholder(R.drawable.obser_image_default)
                        .error(R.drawable.obser_image_default)
                        .into(findViewById<ImageView>(R.id.exam_paper_iv))
                }
            }

            // A new helper is created on each updateUI call, and the list shows whatever k_data
            // holds.
            AnalysisSucceedViewHelper().showKnowledge(
                findViewById<RecyclerView>(R.id.recyclerView),
                it.k_data
            )

            findViewById<ImageView>(R.id.exam_paper_iv).setOnClickListener { _ ->
                startPictureViewerActivity(it.image_url)
            }
        }
    }

    private fun initView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
    }
}
