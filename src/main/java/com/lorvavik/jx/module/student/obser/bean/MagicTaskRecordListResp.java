/*
 * Response model for a paged list of task records: Data carries the page number, an isAll flag and
 * the Item list, and each item names its teacher, task, tag and images.
 */
package com.lorvavik.jx.module.student.obser.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.io.Serializable;
import java.util.List;

public class MagicTaskRecordListResp extends OkayHttpBaseResponse {

    public Data data;

    public static class Data {
        public int isAll;
        public List<Item> list;
        public int pageNo;
    }

    public static class Item implements Serializable {
        public long taskId;
        public long teacherId;
        public String teacherName;
        public String taskName;
        /**
         * 1、日常    2、考案
         */
        public String tag;
        public int imgCount;
        public String imgUrl;
    }
}
