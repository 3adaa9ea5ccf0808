/*
 * Holds a server reply whose only payload is a list of strings under data.
 */
package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.util.ArrayList;

public class OcrClapKListResp extends HttpBaseBean {
    public Data data;

    public static class Data {
        public ArrayList<String> list;
    }
}
