/*
 * Shows an upload whose exam paper is still being analysed. The base constructor inflates the
 * layout and calls updateUI, which sets the status, puts a subject badge before the upload time,
 * loads the paper image and opens the picture viewer when the image is tapped.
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

class AnalysingView(context: Context, data: Data) :
    BaseAnallysisResultView(context, data) {

    override fun getLayoutId(): Int = R.layout.obser_layout_analysing

    override fun updateUI() {

        data?.let {
            val analyse_status_tv = findViewById<TextView>(R.id.analyse_status_tv)
            analyse_status_tv.text = it.analyse_status

            val upload_time = findViewById<TextView>(R.id.upload_time)
            // Here the badge marks the upload-time line; with an empty subject_name the line is
            // plain text.
            setContentWithSubject(
                upload_time,
                it.subject_name,
                "${getUplodTime(it.created_at)}拍传"
            )

            val context1 = context
            if (context1 is Activity) {
                // The image loads only for an Activity that is not finishing; any other context
                // keeps the layout's default image.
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
