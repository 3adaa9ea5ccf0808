/*
 * Scan request response: the base response fields plus a Data block holding a redirect URL and a
 * result code.
 */
package com.lorvavik.jx.module.student.scan;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

/**
 * @Description: 扫码接口回参
 */
public class ScanResp extends OkayHttpBaseResponse {

    public Data data;

    public static class Data {
        public String redirectUrl;
        public int result;
    }
}
