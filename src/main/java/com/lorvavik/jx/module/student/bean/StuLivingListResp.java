/*
 * Response for a list of courses: data wraps a list of Data entries. Each entry carries course,
 * teacher and school fields, start and end times as longs, and an optional CourseLabel. Data and
 * CourseLabel implement Serializable, so an entry can be serialized together with its label.
 */
package com.lorvavik.jx.module.student.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.io.Serializable;
import java.util.List;

public class StuLivingListResp extends OkayHttpBaseResponse {

  public ListData data;

  public static class ListData {
    public List<Data> list;
  }

  public static class Data implements Serializable {
    public String id;
    public String course_id;
    public String course_name;
    public String teacher_name;
    public String school_name;
    public String school_dept;
    public long start_time;
    public long end_time;
    public String course_time;
    public String course_video_url;
    /**
     * Any Data built through its constructor starts at 2, whereas the other Integer fields start
     * as null.
     */
    public Integer course_state = 2;
    public Integer source_type;
    public boolean show_tag;
    public Integer course_type;
    public CourseLabel course_label;
  }

  public static class CourseLabel implements Serializable {
    public Integer label_id;
    public String label_name;
  }
}
