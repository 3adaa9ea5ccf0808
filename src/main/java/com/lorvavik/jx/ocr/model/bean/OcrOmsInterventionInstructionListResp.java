/*
 * Response bean whose data payload is a list of items implementing OcrEntryAdapter.IData, each
 * with a title, content, instruction id and expire tag. Every item reports the
 * OmsInterventionInstruction item type and carries a private selection flag that only setSelected
 * changes.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.jx.ocr.adapter.OcrEntryAdapter;
import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.util.List;

public class OcrOmsInterventionInstructionListResp extends HttpBaseBean {

    public Data data;

    public static class Data {
        public List<Item> list;
    }

    public static class Item implements OcrEntryAdapter.IData {

        public String title;
        public String content;
        public long instructId;
        public String expireTag;

        // 额外属性
        private boolean selected;

        /**
         * Returns the same constant for every item, whatever its fields hold.
         */
        @Override
        public OcrEntryAdapter.ItemType getType() {
            return OcrEntryAdapter.ItemType.OmsInterventionInstruction;
        }

        @Override
        public boolean getSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
