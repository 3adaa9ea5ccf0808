/*
 * Stage of one upload, as stored on its OSSCResult.
 */
package com.lorvavik.sdk.smartstorage.manager;

public enum UploadState {
    UPLOAD_PROCESS, UPLOAD_SUCCESS, UPLOAD_FAILURE
}
