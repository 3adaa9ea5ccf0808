/*
 * Carries the login reply inside the base HTTP response: a data block holding two user ids and a
 * token key and value.
 */
package com.lorvavik.jx.module.student.xet;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.io.Serializable;

public class ValvoZaLoginResp extends OkayHttpBaseResponse {


    public Data data;


    public static class Data implements Serializable {

        public String valvoza_user_id;
        public String sdk_user_id;
        public String token_key;
        public String token_value;

    }
}
