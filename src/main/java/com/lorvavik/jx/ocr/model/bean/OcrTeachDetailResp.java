/*
 * Response bean whose payload has a title and a list of photo items, each with a URL, id, status,
 * failure reason and a list of points.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;
import java.util.List;

public class OcrTeachDetailResp extends HttpBaseBean {

    public Data data;

    public static class Data {

        public String title;
        public List<Item> list;

    }

    public static class Item implements Serializable {

        public String photoUrl;
        public Long photoId;
        public int status;
        public List<Point> pointList;
        public String failReason;
    }

    public static class Point implements Serializable {

        /**
         * Boxed Integer, so either coordinate may be null and must be checked before unboxing.
         */
        public Integer x;
        public Integer y;
    }
}
