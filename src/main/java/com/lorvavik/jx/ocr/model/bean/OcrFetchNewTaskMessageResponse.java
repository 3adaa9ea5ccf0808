/*
 * Holds a notice reply in data, where Result pairs a status code deciding the next step with the
 * text to show.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

public class OcrFetchNewTaskMessageResponse extends HttpBaseBean {

    public Result data;
    public static class Result {
        /**
         *  0状态显然需要给予弹窗，1状态则不需要，直接进入扫描
         */
        public int noticeStatus;

        /**
         * 提示进行布置作业的文案
         */
        public String noticeMsg;
    }
}
