package com.lorvavik.jx.lib.pickerview.model;

/** An item a picker wheel shows by its text. */
public interface IPickerViewData {
    /**
     * The text the wheel shows for this item.
     */
    String getPickerViewText();
}
