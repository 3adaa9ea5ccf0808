package com.lorvavik.jx.module.base.commonLogic.event.bean;

/**
 * A lesson video an H5 page asks to play (JS message 6003, parsed by fastjson); label_sign 1 is a
 * member lesson.
 */
public class H5RequestPlayVideoBean {
    public String url;
    public String title;
    public Integer label_sign;
    public Integer weike_id;
    public String teacher_id;
}
