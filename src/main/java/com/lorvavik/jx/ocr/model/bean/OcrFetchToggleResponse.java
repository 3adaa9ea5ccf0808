/*
 * Server reply whose data carries a single boolean switch, false unless sent.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

public class OcrFetchToggleResponse extends HttpBaseBean {

    public Result data;
    public static class Result {
        public boolean magicPower;
    }
}
