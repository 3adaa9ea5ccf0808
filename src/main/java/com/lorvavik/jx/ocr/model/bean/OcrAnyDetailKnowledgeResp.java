/*
 * Response bean whose data payload is a list of knowledge entries, each with id, name, type,
 * detail URL, subject, tag and level fields.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;
import java.util.List;

public class OcrAnyDetailKnowledgeResp extends HttpBaseBean {

    public Data data;

    public static class Data {
        public List<Item> list;
    }

    public static class Item implements Serializable {
        public String k_tag_id;
        public String k_id;
        public String k_name;
        public String k_type;
        public String k_detail_url;
        public String subject_id;
        public String k_tag_desc;
        /**
         * Primitive, so it reads false when never set.
         */
        public boolean k_tag_is_show;
        public String k_level;
        /**
         * Boxed Integer, unlike the boolean above, so it may be null, and unboxing it without a
         * check throws NullPointerException.
         */
        public Integer k_level_int;
        public String subject_name;
        public String k_degree;
    }
}
