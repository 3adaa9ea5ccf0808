/*
 * Server reply whose Serializable Data holds one int status saying whether unfinished tasks exist.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;

public class OcrJkInstructionStatusResp extends HttpBaseBean {

    /**
     * status	int	是否有未完成的任务
     */
    public Data data;

    public static class Data implements Serializable{
        public int status;
    }
}
