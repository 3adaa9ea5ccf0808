/*
 * Response whose data describes an app version: an integer type, prompt text, url, versionname,
 * versioncode and title.
 */
package com.lorvavik.jx.module.student.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

public class OkayUpdateApkResponse extends OkayHttpBaseResponse {
  public Data data;

  public static class Data {
    public int type;
    public String prompt;
    public String url;
    public String versionname;
    public int versioncode;
    public String title;
  }
}
