/*
 * Response for a single analysis record: data holds its time, task id, subject, remark, image,
 * failure reason and status, plus its knowledge points as MMKnowledgeListResp.Item, the type
 * DetailAdapter renders. The nested Item repeats the list item shape and is not used by Data.
 */
package com.lorvavik.jx.module.student.obser.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.io.Serializable;
import java.util.List;

public class LearningSituationDetailResp extends OkayHttpBaseResponse {
    public Data data;

    public static class Data implements Serializable {
        public long created_at;
        /**
         * task_id is a boxed Long, so it can hold null, unlike the primitive long in
         * LearningAnalysisListResp.Item.
         */
        public Long task_id;
        public String subject_name;
        public String remark;
        public String image_url;
        public String fail_reason;
        public String analyse_status;
        public int analyse_status_id;
        public List<MMKnowledgeListResp.Item> k_data;
    }

    public static class Item implements Serializable{
        public String created_at;
        public String subject_name;
        public String remark;
        public String image_url;
        public String fail_reason;
        public String analyse_status;
        public long analyse_status_id;
        public String k_degree;
        public String k_name;
    }
}
