/*
 * Response model for the magicPower check; Result holds only that one flag.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

public class OCR_FetchToggleResponse extends OkayHttpBaseResponse{
    public Result data;

    public static class Result{
        public boolean magicPower;// 学生是否已经授权: true开通，false没有开通
    }


}
