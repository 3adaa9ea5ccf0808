/*
 * Response bean whose Serializable payload reports one task's status code, name, id and picture
 * count.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;

public class OcrTaskStatusResp extends HttpBaseBean{

    public Data data;

    public static class  Data implements Serializable{

        public int taskStatus;
        public String taskName;
        public long taskId;
        public int picNum;
    }
}
