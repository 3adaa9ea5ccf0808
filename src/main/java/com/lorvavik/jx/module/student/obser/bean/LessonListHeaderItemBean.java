package com.lorvavik.jx.module.student.obser.bean;

/**
 * 推荐课列表页面头部item数据对象
 */
public class LessonListHeaderItemBean {
}
