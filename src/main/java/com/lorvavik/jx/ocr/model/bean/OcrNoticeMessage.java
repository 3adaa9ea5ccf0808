/*
 * Server reply whose data pairs the teacher-instruction on/off flag with a list of strings.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.util.List;

public class OcrNoticeMessage extends HttpBaseBean {

    public Data data;

    public static class Data {
        /**
         * 0：未开启，1：开启
         */
        public int teacherInstructStatus;

        public List<String> list;
    }
}
