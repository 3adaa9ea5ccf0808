/*
 * Response bean extending HttpBaseBean whose data payload carries a status code with its name, a
 * failure reason, a remark, a photo URL and a list of knowledge entries with degrees.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;
import java.util.List;

public class OcrAnyAnalyseResultResp extends HttpBaseBean {

    public Data data;

    public static class Data {


        public int status;
        public String statusName;
        public String failReason;
        public String remark;
        public String photoUrl;
        public List<Item> knowLedgeDegree;

    }

    /**
     * Implements Serializable, unlike Data, so items on their own can go through Java
     * serialization.
     */
    public static class Item implements Serializable {


        public long kId;
        public String kName;
        public String kDegree;

    }

}
