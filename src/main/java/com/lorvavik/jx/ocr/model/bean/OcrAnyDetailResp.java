/*
 * Response bean whose data payload describes one analysis: its status name and id, failure reason,
 * remark, subject, creation time, image URL, task id and knowledge entries.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;
import java.util.List;

public class OcrAnyDetailResp extends HttpBaseBean {

    public Data data;

    public static class Data implements Serializable {
        public String analyse_status;
        public int analyse_status_id;
        public String fail_reason;
        public String remark;
        public String subject_name;
        public long created_at;
        public String image_url;
        /**
         * Reuses the item type of OcrAnyDetailKnowledgeResp, so any change to that class changes
         * this payload too.
         */
        public List<OcrAnyDetailKnowledgeResp.Item> k_data;
        public Long task_id;
    }

    /**
     * Declares created_at as a String and analyse_status_id as a long, whereas Data declares them
     * as long and int.
     */
    public static class Item implements Serializable {
        public String created_at;
        public long analyse_status_id;
        public String analyse_status;
        public String image_url;
        public String subject_name;
        public String k_degree;
        public String k_name;
        public String fail_reason;
        public String remark;
    }

}
