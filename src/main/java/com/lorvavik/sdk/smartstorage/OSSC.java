package com.lorvavik.sdk.smartstorage;

import com.lorvavik.sdk.smartstorage.model.OkayUploadRequest;

/**
 * The upload client: one request in, and cancelling by the request's tag.
 */
public interface OSSC {
    void uploadFile(OkayUploadRequest request);

    void cancel(Object tag);

    void cancelAll();
}
