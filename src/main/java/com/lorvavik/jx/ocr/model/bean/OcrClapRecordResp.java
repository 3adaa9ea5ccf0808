/*
 * Holds a server reply whose data payload carries a list of ClapDetailData records.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.util.ArrayList;

public class OcrClapRecordResp extends HttpBaseBean {


    public Data data;

    public static class Data {
        public ArrayList<ClapDetailData> list;
    }
}
