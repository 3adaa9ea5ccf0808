/*
 * Response bean whose data payload gives key and question counts and a list of knowledge entries,
 * each with id, name, degree and degree name.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;
import java.util.List;

public class OcrTeachAnalyseResultResp extends HttpBaseBean {


    public Data data;

    public static class Data {

        public int keyNum;
        public int questionNum;
        public List<Item> knowLedgeDegree;

    }

    public static class Item implements Serializable {

        public long kId;
        public String kName;
        public String kDegree;
        public String kDegreeName;

    }

}
