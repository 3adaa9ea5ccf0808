package com.lorvavik.jx.module.student.obser.util

import android.content.Context
import com.lorvavik.jx.module.student.obser.bean.LearningSituationDetailResp
import com.lorvavik.jx.module.student.obser.widgets.BaseAnallysisResultView

/**
 * <pre>
 *     desc   : 学情分析界面生成工厂，定义抽象方法，具体生产由实现类完成
 * </pre>
 */
abstract class ALAnalysisFactory {

    /**
     * 生成分析页面
     */
    abstract fun getLAnalysisView(context: Context, data: LearningSituationDetailResp.Data): BaseAnallysisResultView
}
