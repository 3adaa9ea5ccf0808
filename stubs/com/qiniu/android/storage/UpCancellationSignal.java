// Stand-in for com.qiniu.android.storage.UpCancellationSignal (Qiniu Android SDK, not served by
// any registry): polled while uploading; true stops the upload with status -2.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
