/*
 * Paged response of knowledge points: data carries a total count, a page count, a page size as a
 * string, and a list in which each entry pairs a KInfo (id, name, type, level, difficulty text and
 * Integer important and difficult flags) with an SInfo holding the subject id and name.
 */
package com.lorvavik.jx.module.student.obser.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.io.Serializable;
import java.util.List;

public class ObserKListResp extends OkayHttpBaseResponse {
    public Data data;

    public static class Data {
        /**
         * Boxed Integers can be null, so check them before unboxing.
         */
        public Integer count;
        public Integer pagecount;
        public String pagesize;
        public List<DataItem> list;
    }

    public static class DataItem implements Serializable {
        public KInfo kinfo;
        public SInfo sinfo;
    }

    public static class KInfo implements Serializable {
        public Integer is_important;
        public Integer is_difficult;
        public Integer kid ;
        public String kname;
        public Integer ktype;
        public Integer klevel ;
        public String diff ;
    }
    public static class SInfo implements Serializable {
        public String sid;
        public String sname;
    }
}
