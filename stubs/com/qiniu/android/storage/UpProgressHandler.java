// Stand-in for com.qiniu.android.storage.UpProgressHandler (Qiniu Android SDK, not served by any
// registry): told the fraction (0 to 1) of the file sent so far.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
