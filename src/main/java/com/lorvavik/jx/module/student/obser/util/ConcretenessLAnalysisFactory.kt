/*
 * Chooses which analysis result view to build from the data's analyse_status_id. The three known
 * status constants map to the analysing, succeeded and failed views. Any other id, such as 5,
 * falls back to the analysing view. Each call creates a new view from the given context and data.
 */
package com.lorvavik.jx.module.student.obser.util

import android.content.Context
import com.lorvavik.jx.module.student.obser.bean.LearningSituationDetailResp
import com.lorvavik.jx.module.student.obser.widgets.AnalysingView
import com.lorvavik.jx.module.student.obser.widgets.AnalysisFailedView
import com.lorvavik.jx.module.student.obser.widgets.AnalysisSucceedView
import com.lorvavik.jx.module.student.obser.widgets.BaseAnallysisResultView

/**
依据返回状态返回状态页面,状态定于见
[ANALYSEING_STATUS]
[ANALYSEING_SUCCEED_STATUS]
[ANALYSEING_FAILED_STATUS]
 */
object ConcretenessLAnalysisFactory : ALAnalysisFactory() {
    /**
     * 生成分析页面
     */
    override fun getLAnalysisView(context: Context, data: LearningSituationDetailResp.Data): BaseAnallysisResultView {

        return when (data.analyse_status_id) {
            ANALYSEING_STATUS -> {//分析中
                AnalysingView(context, data)
            }
            ANALYSEING_SUCCEED_STATUS -> {//分析成功
                AnalysisSucceedView(context, data)
            }
            ANALYSEING_FAILED_STATUS -> {//分析失败
                AnalysisFailedView(context, data)
            }
            else -> {
                AnalysingView(context, data)
            }
        }

    }
}
