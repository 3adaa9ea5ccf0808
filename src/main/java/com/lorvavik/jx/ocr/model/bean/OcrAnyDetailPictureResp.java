/*
 * Response bean whose data payload lists pictures as pairs of a photo id and its URL.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;
import java.util.List;

public class OcrAnyDetailPictureResp extends HttpBaseBean {

    public Data data;

    public static class Data {
        public List<Item> list;
    }

    public static class Item implements Serializable {
        /**
         * Boxed Long, so it can be null and needs a check before unboxing.
         */
        public Long photoId;
        public String photoUrl;
    }
}
