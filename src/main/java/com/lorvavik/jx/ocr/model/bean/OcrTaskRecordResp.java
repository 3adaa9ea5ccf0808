/*
 * Response bean whose data payload is a list of task records, each with task id and name, teacher
 * id and name, a tag and its id, an image URL and an image count.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;
import java.util.List;

public class OcrTaskRecordResp extends HttpBaseBean{

    public Data data;
    public static class Data {
        public List<Item> list;

    }
    public static class Item implements Serializable {

        public long taskId;
        public String taskName;
        public long teacherId;
        public String teacherName;
        public int tagId;
        public String tag;
        public String imgUrl;
        public int imgCount;
    }
}
