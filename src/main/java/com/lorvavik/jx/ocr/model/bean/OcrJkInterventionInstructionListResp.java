package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.util.List;

public class OcrJkInterventionInstructionListResp extends HttpBaseBean {

    /**
     * list	Map数组	OcrJkBeInterventionListModel	指令列表
     */
    public Data data;

    public static class Data {
        public List<Item> list;
    }

    public static class Item {
        /**
         * expireTag	String	普通类	指令过期标签
         * subject	Map数组	OcrJkBeInterventionListModel	页内上传-指令所属学科：subjectId：指令所属学科 id， subjectName：指令所属学科名
         * title	String	普通类	指令标题
         * content	String	普通类	指令内容
         */
        public long instructId;
        public String expireTag;
        /**
         * An instruction may belong to several subjects, each with id and name.
         */
        public List<Subject> subject;
        public String title;
        public String content;
        public String name;       //昵称

    }

    public static class Subject {
        /**
         * 	指令所属学科 id
         */
        public Long subjectId;
        /**
         * 	指令所属学科名
         */
        public String subjectName;
    }
}
