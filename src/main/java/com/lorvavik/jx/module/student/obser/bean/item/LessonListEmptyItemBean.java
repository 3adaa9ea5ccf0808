package com.lorvavik.jx.module.student.obser.bean.item;

/**
 * 精品课程列表空数据item
 */
public class LessonListEmptyItemBean {
}
