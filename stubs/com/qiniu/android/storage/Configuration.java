// Stand-in for com.qiniu.android.storage.Configuration (Qiniu Android SDK, not served by any
// registry): the UploadManager settings the app sets, the upload recorder and its key generator.
package com.qiniu.android.storage;

public final class Configuration {

    /** May be null: then no upload records are kept. */
    public final Recorder recorder;
    /** May be null: then the record is named by the upload key. */
    public final KeyGenerator keyGenerator;

    private Configuration(Builder builder) {
        recorder = builder.recorder;
        keyGenerator = builder.keyGenerator;
    }

    /**
     * The SDK's builder also sets zone, chunk size and more.
     */
    public static final class Builder {
        private Recorder recorder;
        private KeyGenerator keyGenerator;

        public Builder recorder(Recorder recorder, KeyGenerator keyGenerator) {
            this.recorder = recorder;
            this.keyGenerator = keyGenerator;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
