// Stand-in for com.qiniu.android.storage.UploadOptions (Qiniu Android SDK, not served by any
// registry): extra form fields, the file's MIME type, whether to send a CRC32, and the progress
// and cancellation callbacks of one upload. Null arguments take harmless defaults.
package com.qiniu.android.storage;

import java.util.Collections;
import java.util.Map;

public final class UploadOptions {

    public final Map<String, String> params;
    public final String mimeType;
    public final boolean checkCrc;
    public final UpProgressHandler progressHandler;
    public final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.params = params != null ? params : Collections.<String, String>emptyMap();
        this.mimeType = mimeType != null && !mimeType.isEmpty() ? mimeType : "application/octet-stream";
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler != null ? progressHandler : (key, percent) -> { };
        this.cancellationSignal = cancellationSignal != null ? cancellationSignal : () -> false;
    }
}
