/*
 * Response bean for one page of records: page number, page total, record count and a list of
 * items, each with instruction id, photo URL, creation time, content, title and photo count.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;
import java.util.List;

public class OcrTeachRecordResp extends HttpBaseBean{


    public Data data;

    public static class Data {
        public int currentPage;
        public int totalPage;
        public int count;
        public List<Item> list;

    }

    public static class Item implements Serializable {
        public long instructId;
        public String photoUrl;
        public long createAt;
        public String content;
        public String title;
        public int photoNum;
    }

}
