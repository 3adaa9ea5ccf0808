/*
 * Response model wrapping a subject list; it reuses the Subject type of OCR_SubjectListResponse,
 * so each entry can also feed a picker.
 */
package com.lorvavik.jx.ocr.manger;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;
import com.lorvavik.jx.ocr.model.bean.OCR_SubjectListResponse;

import java.util.ArrayList;

/**
 * 菁师率科目信息
 */

public class SubjectInfo extends OkayHttpBaseResponse{

    public Data data;

    public static class Data{
        public ArrayList<OCR_SubjectListResponse.Subject> subject_list;
    }
}
