/*
 * Response bean for one page of records: the page number, page total, record count and a list of
 * items, each with photo id and URL, creation time, type, status, instruction id and photo count.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;
import java.util.List;

public class OcrAnyRecrdResp extends HttpBaseBean{

    public Data data;
    public static class Data {

        public int currentPage;
        public int totalPage;
        public int count;
        public List<Item> list;

    }
    public static class Item implements Serializable {

        public long photoId;
        public String photoUrl;
        public long createAt;
        public int type;
        public int status;
        public long instructId;
        public int photoNum;
    }
}
