/*
 * Response model for one task record's detail: the base HTTP response plus a Data payload with tip
 * visibility and text, task name, analysis and question counts, and an image list.
 */
package com.lorvavik.jx.module.student.obser.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class MagicTaskRecordDetailResp extends OkayHttpBaseResponse {

    public Data data;

    public static class Data implements Serializable {
        public boolean hiddenTip;
        public String tip;
        public String taskName;
        public int analysisCount;
        public int questionCount;
        public ArrayList<String> imgList;
    }
}
