/*
 * Response model for the task list that the adapter shows: Data splits tasks into a recent
 * TimeBean and an earlier one, each with a date range, a tag and an InfoItem list. InfoItem also
 * carries isShowTime and isSelected, which the adapter reads to show a time label and to highlight
 * the chosen row.
 */
package com.lorvavik.jx.ocr.model;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.io.Serializable;
import java.util.List;

public class MagicTaskOiriginListResp extends OkayHttpBaseResponse {

    public Data data;

    public static class Data {
        public long currentTime;
        public TimeBean list;  //一个月以内
        public TimeBean prevList; //一个月以前
        public long startTime;//一个月以前的startTime
    }

    public static class TimeBean implements Serializable {
        public long startDate;
        public long endDate;
        public String tag;
        public List<InfoItem> info;
    }

    public static class InfoItem implements Serializable {
       public long taskId;
       public String taskName;
       public int questionCount;
       public long publishTime;
       /**
        * Boxed so a missing end time stays null; the adapter hides the deadline line in that case.
        */
       public Long endTime;
       public int taskType;
       public long sevisceTime;
       public String taskTypeName;
       public String tv_time; //自己增加的，代表这个自定义的数据；
       public boolean isShowTime = false;
       public boolean isSelected = false;

    }

}
