/*
 * Response model for a protocol: data holds the protocol's title and content, an update flag and a
 * version string, and only ProtocolInfo implements Serializable.
 */
package com.lorvavik.jx.module.base.commonLogic.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.io.Serializable;

public class JoinMemberStuResp extends OkayHttpBaseResponse {

    public Data data;

    public static class Data {
        public ProtocolInfo protocol_info;
        public int update_status; // 协议更新状态：1 更新 0 不更新
        public String version; // 协议版本
    }

    public static class ProtocolInfo implements Serializable {
        public String title; // 协议标题
        public String content; // 协议内容
    }
}
