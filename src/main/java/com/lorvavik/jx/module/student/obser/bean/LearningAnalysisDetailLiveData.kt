/*
 * Process-wide LiveData holding the latest learning-situation detail; setData writes value, which
 * LiveData requires on the main thread.
 */
package com.lorvavik.jx.module.student.obser.bean

import androidx.lifecycle.LiveData

/** 学情分析详情数据 */
object LearningAnalysisDetailLiveData : LiveData<LearningSituationDetailResp.Data>() {

    /**
     * 设置值
     *
     * @param data Data
     */
    fun setData(data: LearningSituationDetailResp.Data) {
        value = data
    }
}
