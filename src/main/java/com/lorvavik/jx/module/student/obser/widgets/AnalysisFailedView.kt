/*
 * Shows an upload whose analysis failed, built like the other result views. updateUI sets the
 * status, puts the subject badge before the failure reason, shows the upload time without a badge,
 * loads the paper image and opens the picture viewer on tap.
 */
package com.lorvavik.jx.module.student.obser.widgets

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lorvavik.jx.module.student.obser.R
import com.lorvavik.jx.module.student.obser.bean.LearningSituationDetailResp.Data
import com.lorvavik.jx.module.student.obser.util.getUplodTime

class AnalysisFailedView(context: Context, data: Data) :
    BaseAnallysisResultView(context, data) {

    override fun getLayoutId(): Int = R.layout.obser_layout_analysis_failed

    override fun updateUI() {

        data?.let {
            val analyse_status_tv = findViewById<TextView>(R.id.analyse_status_tv)
            analyse_status_tv.text = it.analyse_status

            val remark = findViewById<TextView>(R.id.remark)
            // fail_reason is passed as the badge's content, so here the badge marks the remark
            // line rather than the time line used in AnalysingView.
            setContentWithSubject(remark, it.subject_name, it.fail_reason)

            val upload_time = findViewById<TextView>(R.id.upload_time)
            upload_time.text = "${getUplodTime(it.created_at)}拍传"

            val context1 = context
            if (context1 is Activity) {
                // No Glide load is started while the Activity is finishing, so no image request is
                // tied to a closing screen.
                if (!context1.isFinishing) {
                    Glide.with(context1).load(it.image_url)
                        .placeholder(R.drawable.obser_image_default)
                        .error(R.drawable.obser_image_default)
                        .into(findViewById<ImageView>(R.id.exam_paper_iv))
                }
            }

            findViewById<ImageView>(R.id.exam_paper_iv).setOnClickListener { _ ->
                startPictureViewerActivity(it.image_url)
            }

        }
    }
}
