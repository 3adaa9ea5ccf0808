package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * Response of the instruction analysis query, shaped like the clap one.
 */
public class OcrJkAnalyseResultResp extends HttpBaseBean {

    /**
     * status	int	类型类	分析状态(0，进行中	1，完成	2，失败）
     * failReason	String	普通类	失败原因
     * questionNum	int	普通类	题目数（已完成时展示）
     * keyNum	int	普通类	考点数（已完成时展示）
     */
    public Data data;

    public static class Data{
        /**
         * Status 0 is in progress, 1 done, 2 failed; counts are meaningful only when done.
         */
        public int status;
        public String failReason;
        public int questionNum;
        public int keyNum;
        public List<Item> knowLedgeDegree;

    }
    public static class Item implements Serializable {
        public long kId;
        public String kName;
        public String kDegree;//等级,A B C D E
        public String kDegreeName;//等级名称显示

    }
}
