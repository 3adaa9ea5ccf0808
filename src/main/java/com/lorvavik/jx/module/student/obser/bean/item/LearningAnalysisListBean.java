/*
 * Row model that groups LearningAnalysisListResp items under a time label; the header stays hidden
 * until isShowTime is set to true.
 */
package com.lorvavik.jx.module.student.obser.bean.item;

import com.lorvavik.jx.module.student.obser.bean.LearningAnalysisListResp;

import java.util.List;

public class LearningAnalysisListBean {
    /**
     * 是否需要展示时间段头部（true：展示）
     */
    public boolean isShowTime = false;

    /**
     * 时间日期字符串
     */
    public String timeText;

    /**
     * 布置错题列表
     * isShowTime为true，表示展示列表中第一个错题item左边的时间区间，后面的若是有相同的时间区间则不用展示
     */
    public List<LearningAnalysisListResp.Item> list;
}
