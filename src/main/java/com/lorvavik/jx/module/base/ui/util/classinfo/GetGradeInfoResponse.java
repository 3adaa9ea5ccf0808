/*
 * Response model for a three-level tree. Each level has an id and a name, and returns the name as
 * its picker text, so the tree can be passed straight to an OptionsPickerView.
 */
package com.lorvavik.jx.module.base.ui.util.classinfo;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;
import com.lorvavik.jx.lib.pickerview.model.IPickerViewData;

import java.util.List;

public class GetGradeInfoResponse extends OkayHttpBaseResponse {

    public List<DataEntity> data;

    public static class DataEntity implements IPickerViewData {

        public int id;
        public String name;
        /**
         * The first and second levels both name their child list grade_info, so the same key holds
         * grades at one level and classes at the next.
         */
        public List<GradeInfoEntity> grade_info;

        @Override
        public String getPickerViewText() {
            return name;
        }
    }

    public static class GradeInfoEntity implements IPickerViewData {

        public int id;
        public String name;
        public List<ClassInfoEntity> grade_info;

        @Override
        public String getPickerViewText() {
            return name;
        }
    }

    public static class ClassInfoEntity implements IPickerViewData {

        public int id;
        public String name;

        @Override
        public String getPickerViewText() {
            return name;
        }
    }

}
