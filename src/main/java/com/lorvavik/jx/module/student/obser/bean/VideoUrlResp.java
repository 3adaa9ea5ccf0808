/*
 * Response carrying a state string and a list of video URLs, each tagged with an Integer
 * definition code.
 */
package com.lorvavik.jx.module.student.obser.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.util.List;

public class VideoUrlResp extends OkayHttpBaseResponse {
    public Data data;
    public static class Data{
        public List<VideoInfo> list;
        public String state;
    }
    public static class VideoInfo{
        public String url;
        public Integer definition;
    }
}
