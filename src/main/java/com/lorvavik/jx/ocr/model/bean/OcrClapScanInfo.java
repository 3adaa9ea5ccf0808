/*
 * Carries a scan result with the matched subject name and ids, a result image URL, an id for
 * submitting edits, and the detected question rectangles. Each rectangle stores its ticked state
 * in the int type, which isMarked and setMarked read and write.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.util.List;

/**
 * 掌拍扫描出来的信息
 */
public class OcrClapScanInfo extends HttpBaseBean {
    public Data data;

    public static class Data {
        /**
         * 掌拍学科
         */
        public String ocrSubjectName;
        /**
         * 掌拍学科对应的id
         */
        public List<Long> ocrSubjectIds;
        /**
         * OCR识别结果，批改页用题图获取结果
         */
        public String correctUrl;
        /**
         * ocr识别dataId，主要用于扫描结果修改，修改提交用这个；
         */
        public Long ocrId;
        /**
         * 扫描结果列表
         */
        public List<Rectangular> rectangularList;
    }

    /**
     * 扫描结果类
     */
    public static class Rectangular {

        /**
         * Only the value 2 counts as ticked, so 0 from a field the server left out reads as
         * unticked.
         */
        public int type;    //        1.默认状态 2.打勾状态（打勾题目上传，忽略该题目）
        public Float l;                //题目左坐标
        public Float t;                //题目上坐标
        public Float r;                //题目右坐标
        public Float b;                //题目下坐标
        /**
         * 判断题目是否打勾
         * @return Boolean 是否打勾状态
         */
        public boolean isMarked(){
            return type == 2;
        }

        /**
         * 是否设置未打勾状态切换
         * @param mark 是否打勾状态
         */
        public void setMarked(boolean mark){
            // Writes only 1 or 2, so unticking a rectangle with any other type normalises it to 1.
            this.type = mark ? 2 : 1;
        }
    }
}
