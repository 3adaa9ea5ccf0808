/*
 * Response model for a task submission whose Data payload holds only a task_id string.
 */
package com.lorvavik.jx.ocr.manger;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

public class TaskSubmitInfo extends OkayHttpBaseResponse{


    public Data data;

    public static class Data{
        public String task_id;//taskId，提交成功后返回
    }

}
