/*
 * Response bean whose payload type Result declares no fields.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

public class OcrTaskSubmitResponse extends HttpBaseBean {

    public Result data;

    public static class Result {
    }
}
