/*
 * Response model for polling new-task notices: Result pairs a message text with a numeric
 * noticeStatus code.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

public class OCR_FetchNewTaskMessageResponse extends OkayHttpBaseResponse {
    public Result data;

    public static class Result{
        public String noticeMsg;
        /**
         *status 「null」 1:新布置 2：新快过期 3:有新消息 4:无新消息 5:该学生未开启魔法任务面版请求下一次时间不一样
         */
        public int noticeStatus;
    }
}
