/*
 * Response listing lessons under data.list; each lesson has a resource id and name, a label and a
 * difficulty each given as an Integer code plus display text, a thumbnail, an organisation and a
 * teacher. The static constants are the code values to compare label_sign and degree_sign against.
 */
package com.lorvavik.jx.module.student.obser.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.util.List;

public class ObserLessonListResp extends OkayHttpBaseResponse {
    public static final int labelNONE = 0; //没有标签
    public static final int labelVIP = 1;  //名师课
    public static final int labelBoutique = 2;  //精品课
    public static final int lessonLevelEasy = 1;  //课程难度：基础
    public static final int lessonLevelMiddle = 2;  //课程难度：提高
    public static final int lessonLevelDifficult = 3;  //课程难度：拔高

    public ListData data;

    public static class ListData{
        public List<LessonInfo> list;
    }

    public static class LessonInfo {
        public String resid;
        public String resname;

        /**
         * Boxed and may be null, so compare it with the constants through equals or after a null
         * check.
         */
        public Integer label_sign;//Boutique Type 课程标签类型 1：名师课；2：精品课；
        public String label_name;//Boutique Name 课程标签名称

        public Integer degree_sign;//课程难度类型
        public String degree_level;//课程难度
        public String thumbnail;

        public Integer org_id;
        public String org_name;

        public String teacher_name;
        public String teacher_id;
    }
}
