package com.lorvavik.jx.module.student.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

/**
 * Reply of the class-code lookup (sapi/student/join_class/class_code_info) for a scanned class
 * code; its data goes on as JSON to the Flutter join-class confirmation page.
 */
public class OkJoinclsss extends OkayHttpBaseResponse {

    /**
     * Stays null when the reply has no data object, so check it before passing it on.
     */
    public DataBean data;

    public static class DataBean {
        public String class_id;
        public String class_name;
        public String grade_name;
        public String school_name;
        public String teacher_name;
        public String encrypt_code;
    }
}
