package com.lorvavik.phone.bridge.http.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.lang.reflect.Field;

/**
 * Response base of the bridge SDK (and of the old magic SDK's beans): reads ecode and emsg
 * reflectively from the inherited "meta" (OkayHttpMeta).
 */
public class HttpBaseBean extends OkayHttpBaseResponse {
    private Integer internalEcode;
    private String internalEmsg;

    public Integer getEcode() {
        // Only a non-null value is cached, so a missing field is looked up again on each call.
        if (internalEcode != null) {
            return internalEcode;
        }

        try {
            Object metaBean = getMetaBean();
            // a null meta throws here and yields null.
            Field field = metaBean.getClass().getDeclaredField("ecode");
            field.setAccessible(true);
            internalEcode = (Integer) field.get(metaBean);
        } catch (Exception ignore) {

        }
        return internalEcode;
    }

    public String getEmsg() {
        if (internalEmsg != null) {
            return internalEmsg;
        }

        try {
            Object metaBean = getMetaBean();
            Field field = metaBean.getClass().getDeclaredField("emsg");
            field.setAccessible(true);
            internalEmsg = (String) field.get(metaBean);
        } catch (Exception ignore) {

        }
        return internalEmsg;
    }

    private Object getMetaBean() {
        try {
            // meta is a Kotlin property of OkayHttpBaseResponse: its field is private there.
            Field field = OkayHttpBaseResponse.class.getDeclaredField("meta");
            field.setAccessible(true);
            return field.get(this);
        } catch (Exception ignore) {

        }

        return null;
    }
}
