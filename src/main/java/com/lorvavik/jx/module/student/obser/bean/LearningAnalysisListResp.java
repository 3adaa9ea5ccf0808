/*
 * Response listing analysis entries under data.list; each Serializable item carries a numeric
 * creation time and task id, subject, remark, image URL, failure reason, status as text and as an
 * int id, and a knowledge point name and degree.
 */
package com.lorvavik.jx.module.student.obser.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.io.Serializable;
import java.util.List;

public class LearningAnalysisListResp extends OkayHttpBaseResponse {
    public Data data;

    public static class Data{
        public List<Item> list;
    }

    public static class Item implements Serializable {
        public long created_at;
        public long task_id;
        public String subject_name;
        public String remark;
        public String image_url;
        public String fail_reason;
        public String analyse_status;
        public int analyse_status_id;
        public String k_degree;
        public String k_name;
    }
}
