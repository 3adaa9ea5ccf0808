/*
 * Holds one upload's outcome as a serializable bean filled through setters. uploadType, state and
 * tag have no getters, so outside this class they can only be seen in the text toString builds.
 */
package com.lorvavik.sdk.smartstorage.model;

import com.lorvavik.sdk.smartstorage.manager.UploadState;

import java.io.Serializable;

/**
 * One upload's outcome: the local path, the engine (0 Qiniu, 1 Aliyun, 2 IDC), the state, the
 * status code (200 on success), the error text and the file's URL.
 */
public class OSSCResult implements Serializable {
    private String path;
    private String error;
    private int statusCode;
    private int uploadType;
    private String fileUrl;
    private UploadState state;
    /**
     * Declared as Object, so serializing a result works only when the tag is itself Serializable
     * or null.
     */
    private Object tag;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setState(UploadState state) {
        this.state = state;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // Every field goes into the text; the tag appears through its own toString.
        return "OSSCResult{path=" + path + ", uploadType=" + uploadType + ", state=" + state + ", statusCode="
                + statusCode + ", error=" + error + ", fileUrl=" + fileUrl + ", tag=" + tag + '}';
    }
}
