/*
 * Response model whose data is a list of subjects. Each Subject returns its subject_name as the
 * picker text, so the list can be handed straight to a picker view.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;
import com.lorvavik.jx.lib.pickerview.model.IPickerViewData;

import java.util.ArrayList;

public class OCR_SubjectListResponse extends OkayHttpBaseResponse {

    public ArrayList<Subject> data;

    public  static class Subject implements IPickerViewData{
        public String subject_id;
        public String subject_name;

        @Override
        public String getPickerViewText() {
            return subject_name;
        }
    }

}
