/*
 * Response listing subjects under data.subject_list, each with an id, name, icon and count. Item
 * can also build and recognise a synthetic all-subjects entry, marked by a null subject_id
 * together with a fixed name.
 */
package com.lorvavik.jx.module.student.obser.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.io.Serializable;
import java.util.List;

public class MMSubjectListResp extends OkayHttpBaseResponse {
    public Data data;

    public static class Data{
        public List<Item> subject_list;
    }

    public static class Item implements Serializable {
        public String subject_id;
        public String subject_name;
        public String subject_icon;
        public int count;

        public static Item createAllSubjectItem(){
            Item item = new Item();
            item.subject_id = null;
            item.subject_name = "全部";
            return item;
        }

        /**
         * Both conditions must hold, so a subject that lacks only an id, or one that shares the
         * name but has an id, is not taken for the synthetic entry.
         */
        public boolean isAllSubjectItem(){
            return subject_id == null && "全部".equals(subject_name);
        }
    }
}
