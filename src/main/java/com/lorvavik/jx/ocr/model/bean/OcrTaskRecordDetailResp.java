/*
 * Response bean whose Serializable payload gives a task name, analysis and question counts, a
 * hidden-tip flag, image strings and a tip.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class OcrTaskRecordDetailResp extends HttpBaseBean {

    public Data data;

    public static class Data implements Serializable {

        public String taskName;
        public int analysisCount;
        public int questionCount;
        public boolean hiddenTip;

        /**
         * Declared as ArrayList, not List, so only an ArrayList can be assigned here.
         */
        public ArrayList<String> imgList;

        public String tip;
    }
}
