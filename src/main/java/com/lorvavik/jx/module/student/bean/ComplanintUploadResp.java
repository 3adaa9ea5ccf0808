/*
 * Response body for a complaint upload, whose data carries a single symbol string.
 */
package com.lorvavik.jx.module.student.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

public class ComplanintUploadResp extends OkayHttpBaseResponse {
  public Data data;

  public static class Data {
    public String symbol;
  }
}
