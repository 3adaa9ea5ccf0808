/*
 * Adds no fields to OkayHttpBaseResponse and serves only as a distinct response type.
 */
package com.lorvavik.jx.module.student.login.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

public class ResetPasswordCheckPhoneResp extends OkayHttpBaseResponse{
}
