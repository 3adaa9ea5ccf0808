/*
 * Response bean whose payload holds a single photo id, boxed so it can be null.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

public class OcrOmsInstructionSubmitInfo extends HttpBaseBean {

    public Data data;

    public static class Data {
        public Long photoId;
    }

}
