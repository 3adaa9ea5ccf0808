/*
 * Response body for a complaint submission, whose data holds the returned complainId.
 */
package com.lorvavik.jx.module.student.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

public class ComplanintSubmitResp extends OkayHttpBaseResponse {
  public Data data;

  public static class Data {
    public String complainId;
  }
}
