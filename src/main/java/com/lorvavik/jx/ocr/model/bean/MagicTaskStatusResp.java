/*
 * Response model for a single task's status check; the adapter treats taskStatus 0 as usable and
 * takes taskId and taskName from Data.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.io.Serializable;

public class MagicTaskStatusResp extends OkayHttpBaseResponse{

    public Data data;

    public static class Data implements Serializable {
        public long taskId;
        public String taskName;
        public int taskStatus; //0:可使用 1:不可使用
        public int picNum;
    }

}
