/*
 * Three-level region tree parsed from JSON. A RegionBean holds CityBean entries and each CityBean
 * holds AreaBean entries. Every level has an id, name, code, parent code and type, and shows its
 * name in the picker.
 */
package com.lorvavik.jx.module.base.ui.util.region;

import com.lorvavik.jx.lib.pickerview.model.IPickerViewData;

import java.util.List;

public class RegionBean implements IPickerViewData {

    public int id;
    public String name;
    /**
     * Area codes are what RegionPopwindowAllAreaUtil matches when it preselects an entry, and the
     * code of the deepest chosen level is what it reports back.
     */
    public int code;
    public int parentCode;
    public int type;
    public List<CityBean> city;

    @Override
    public String getPickerViewText() {
        return this.name;
    }

    public static class CityBean implements IPickerViewData {

        public int id;
        public String name;
        public int code;
        public int parentCode;
        public int type;
        public List<AreaBean> area;

        @Override
        public String getPickerViewText() {
            return this.name;
        }
    }

    public static class AreaBean implements IPickerViewData {
        public int id;
        public String name;
        public int code;
        public int parentCode;
        public int type;

        @Override
        public String getPickerViewText() {
            return this.name;
        }
    }
}
