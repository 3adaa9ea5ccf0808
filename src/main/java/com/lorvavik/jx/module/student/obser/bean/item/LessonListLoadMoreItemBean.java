package com.lorvavik.jx.module.student.obser.bean.item;

/**
 * 精品课程列表加载更多item
 */
public class LessonListLoadMoreItemBean {
}
