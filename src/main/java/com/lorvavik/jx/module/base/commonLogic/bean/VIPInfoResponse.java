package com.lorvavik.jx.module.base.commonLogic.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.util.List;

/**
 * Response for one member right and whether the user must open a membership to use it.
 */
public class VIPInfoResponse extends OkayHttpBaseResponse {

    public Data data;

    public static class Data {
        /**
         * Boxed fields stay null when the value is absent, so unboxing them to int would throw.
         */
        public Integer member_right_id; // int 会员权益ID
        public String member_right_name; // string 会员权益名称
        public Integer need_open_member; // 是否需要开通会员 1：需要 0：不需要
        public Info member_right_info; // 会员权益信息
    }

    public static class Info {
        public List<ContentInfo> right_content; // 权益内容
        /**
         * The start and end times are kept as strings and are not parsed here.
         */
        public String right_start_time; // string 会员权益开始时间
        public String right_end_time; // string 会员权益结束时间
    }

    public static class ContentInfo {
        public String title; // 标题
        public String description; // 描述
    }
}
