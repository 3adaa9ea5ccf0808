package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * Response of the clap analysis query; data carries status, counts and per-knowledge-point
 * degrees.
 */
public class OcrClapAnalyseResultResp extends HttpBaseBean {

    /**
     * status	int	类型类	分析状态(0，进行中	1，完成	2，失败)
     * failReason	String	普通类	失败原因
     * questionNum	int	普通类	题目数（已完成时展示）
     * keyNum	int	普通类	考点数（已完成时展示）
     */
    public Data data;

    public static class Data{
//        0,进行中	1,完成	2，失败
        public int status;
        /**
         * Status 0 is in progress, 1 done, 2 failed; the counts and degree list are shown only
         * when done.
         */
        public String failReason;
        public int questionNum;
        public int keyNum;
        public List<Item> knowLedgeDegree;
    }

    public static class Item implements Serializable {
        public long kId;
        public String kName;
        /**
         * kDegree holds the raw grade letter; kDegreeName is the label for display.
         */
        public String kDegree;//等级,A B C D E
        public String kDegreeName;//等级名称显示

    }
}
