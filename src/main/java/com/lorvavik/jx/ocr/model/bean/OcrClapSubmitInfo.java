/*
 * Wraps a submission reply whose data holds only the stored photo id.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

public class OcrClapSubmitInfo extends HttpBaseBean {
    /**
     * photoId	Long	普通类	存储自增id
     */
    public Data data;

    public static class Data {
        public Long photoId;
    }
}
