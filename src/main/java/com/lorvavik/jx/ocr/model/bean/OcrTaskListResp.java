/*
 * Response bean for a task list split by time: the payload holds the current time, the previous
 * and current time periods and the start time for the next load. Each period is a TimeBean with
 * start and end dates, a tag and a list of InfoItem tasks. InfoItem also implements
 * OcrEntryAdapter.IData, reporting the TASK item type and keeping a private selection flag.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.jx.ocr.adapter.OcrEntryAdapter;
import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;
import java.util.List;

public class OcrTaskListResp extends HttpBaseBean{


    public Data data;

    public static class Data {

        public long currentTime; // 当前时间
        public TimeBean prevList; // 上一时间段
        public TimeBean list; // 当前时间段
        public long startTime; // 下次加载开始时间
    }


    public static class TimeBean implements Serializable {

        public long startDate;// 开始时间
        public long endDate;// 结束时间
        public String tag; // 标签
        public List<InfoItem> info; // item内容
    }

    // item
    public static class InfoItem implements Serializable, OcrEntryAdapter.IData {


        /**
         * Set to false on construction; nothing in this class changes it, so outside code must set
         * it.
         */
        public boolean isShowTime = false;

        public String taskTypeName; // 任务类型名称
        public long taskId; // taskId
        public String taskName; // 任务名称
        public int taskType; // 任务类型
        public long publishTime; // 发布时间

        public long sevisceTime;  //服务器时间
        public String tv_time; //格式化时间
        public int questionCount; // 该任务总题目数量
        /**
         * Boxed Long, unlike the other time fields, so it can be null and needs a check before
         * unboxing.
         */
        public Long endTime; // 结束时间

        // 额外属性
        private boolean isSelected;


        /**
         * Returns TASK for every item, whatever its taskType holds.
         */
        @Override
        public OcrEntryAdapter.ItemType getType() {
            return OcrEntryAdapter.ItemType.TASK;
        }

        @Override
        public boolean getSelected() {
            return isSelected;
        }

        @Override
        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

}
