/*
 * Response whose only payload is a nested data object holding a single traceno string.
 */
package com.lorvavik.jx.module.student.login.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

public class ResetPasswordVerifyCodeResp extends OkayHttpBaseResponse{
    public Data data;
    public static class Data{
        public String traceno;
    }
}
