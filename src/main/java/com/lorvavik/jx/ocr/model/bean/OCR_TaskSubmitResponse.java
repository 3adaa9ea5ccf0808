/*
 * Response model for task submission whose Result payload declares no fields, so only the base
 * response fields carry data.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

public class OCR_TaskSubmitResponse extends OkayHttpBaseResponse {
    public Result data;

    public static class Result{
    }
}
