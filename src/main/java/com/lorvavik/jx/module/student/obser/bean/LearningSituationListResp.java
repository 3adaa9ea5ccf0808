/*
 * data wraps a list of items giving creation time as a string, subject, remark, image URL, failure
 * reason, status text with a numeric id, and a knowledge point name and degree.
 */
package com.lorvavik.jx.module.student.obser.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.util.List;

/**
 * 同学们的"错题列表"接口请求返回数据
 */
public class LearningSituationListResp extends OkayHttpBaseResponse {
    public Data data;

    public static class Data{
        public List<Item> list;
    }

    public static class Item{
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
