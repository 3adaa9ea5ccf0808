/*
 * Response whose data carries an update status, an integer version and the same first-level tree
 * entries GetGradeInfoResponse uses.
 */
package com.lorvavik.jx.module.base.ui.util.classinfo;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.util.List;

public class PlatFormGradeInfoResponse extends OkayHttpBaseResponse {

    public DataBean data;

    public static class DataBean {

        public int update_status;
        public int version;
        public List<GetGradeInfoResponse.DataEntity> list;
    }
}
