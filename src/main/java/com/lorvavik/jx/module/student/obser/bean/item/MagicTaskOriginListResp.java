/*
 * Response listing source tasks under data.list; each Serializable item holds an image URL and
 * image count, task id and name, teacher id and name, and a tag, all strings except the int count.
 */
package com.lorvavik.jx.module.student.obser.bean.item;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.io.Serializable;
import java.util.List;

public class MagicTaskOriginListResp extends OkayHttpBaseResponse {

    public Data data;

    public static class Data{
        public List<Item> list;
    }

    public static class Item implements Serializable {
        public String imgUrl;
        public String taskId;
        public String taskName;
        public String teacherName;
        public String teacherId;
        public int imgCount;       //原数据图片数量
        public String tag;
    }
}
