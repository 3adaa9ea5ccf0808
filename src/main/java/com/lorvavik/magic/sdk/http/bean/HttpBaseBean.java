package com.lorvavik.magic.sdk.http.bean;

import com.lorvavik.jx.lib.http.OkayHttpBaseResponse;

import java.lang.reflect.Field;

/**
 * Reads ecode and emsg reflectively from a public "meta" field declared by the subclass.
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
            // getField finds only public fields; a null meta throws here and yields null.
            Field field = metaBean.getClass().getField("ecode");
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
            Field field = metaBean.getClass().getField("emsg");
            field.setAccessible(true);
            internalEmsg = (String) field.get(metaBean);
        } catch (Exception ignore) {

        }
        return internalEmsg;
    }

    private Object getMetaBean() {
        try {
            // Uses the runtime class, so meta must be public on the subclass or a superclass.
            Field field = getClass().getField("meta");
            field.setAccessible(true);
            return field.get(this);
        } catch (Exception ignore) {

        }

        return null;
    }
}
