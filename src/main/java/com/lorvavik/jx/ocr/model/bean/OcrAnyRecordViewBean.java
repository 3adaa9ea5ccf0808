package com.lorvavik.jx.ocr.model.bean;

import java.util.ArrayList;

/**
 * One row of a month-grouped record grid: the month label (shown on the month's first row only)
 * and up to three records. The list is raw: the clap grid holds ClapDetailData in it, the older
 * "any" grid OcrAnyRecrdResp.Item.
 */
public class OcrAnyRecordViewBean {
    public String timeText;
    /**
     * true only on the first row of a month.
     */
    public boolean isShowTime;
    @SuppressWarnings("rawtypes")
    public ArrayList list;
}
