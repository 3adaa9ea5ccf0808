/*
 * Response listing knowledge points under data.list; each Serializable item has an id, a name, a
 * level as text and as an Integer, a degree, a subject, a type, a detail URL and optional tag
 * fields. DetailAdapter reads k_name and k_degree from these items.
 */
package com.lorvavik.jx.module.student.obser.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.io.Serializable;
import java.util.List;

public class MMKnowledgeListResp extends OkayHttpBaseResponse {
    public Data data;

    public static class Data{
        public List<Item> list;
    }

    public static class Item implements Serializable {
        public String k_id;
        public String k_name;
        public String k_level;
        public Integer k_level_int;
        public String k_degree;
        public String subject_name;
        public String subject_id;
        public String k_type;
        public String k_detail_url;

        /**
         * Primitive, so a new Item starts with false here.
         */
        public boolean k_tag_is_show;
        public String k_tag_desc;
        public String k_tag_id;
    }
}
