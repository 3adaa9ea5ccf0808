package com.lorvavik.sdk.smartstorage.callback;

import com.lorvavik.sdk.smartstorage.model.OSSCResult;

import java.util.List;

/**
 * The caller's view of one upload (or batch): start, progress in percent (0 to 100), the results
 * on success or failure, and cancel.
 */
public interface UploadCallback<T> {
    void onStart(String path);

    void onProgress(OSSCResult result, double percent);

    void onSuccess(List<T> results);

    void onFailure(List<T> results);

    /**
     * Unlike OkUploadCallback.onCancel, this gets no tag, so each callback belongs to one upload
     * or batch.
     */
    void onCancel();
}
