package com.lorvavik.jx.module.student.obser.bean;

/**
 * 知识列表页面头部item数据对象
 */
public class KListHeaderItemBean {
}
