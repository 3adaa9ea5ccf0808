// Stand-in for com.qiniu.android.storage.Recorder (Qiniu Android SDK, not served by any registry):
// a store of upload records by name.
package com.qiniu.android.storage;

public interface Recorder {

    void set(String key, byte[] data);

    /** Null when there is no such record. */
    byte[] get(String key);

    void del(String key);
}
