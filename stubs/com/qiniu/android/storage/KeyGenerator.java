// Stand-in for com.qiniu.android.storage.KeyGenerator (Qiniu Android SDK, not served by any
// registry): names the upload record of a (key, file) pair.
package com.qiniu.android.storage;

import java.io.File;

public interface KeyGenerator {
    String gen(String key, File file);
}
