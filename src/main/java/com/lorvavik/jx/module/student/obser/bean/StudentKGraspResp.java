/*
 * Response with a knowledge point's current degree text and Integer status code, plus degree_list,
 * the id and name pairs of the available grasp levels.
 */
package com.lorvavik.jx.module.student.obser.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.util.List;

public class StudentKGraspResp extends OkayHttpBaseResponse {
    public Data data;

    public static class Data {
        public String k_degree;
        public Integer k_status;
        public List<GraspLevelItem> degree_list;
    }

    public static class GraspLevelItem{
        public Integer id;
        public String name;
    }

}
