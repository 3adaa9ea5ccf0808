/*
 * Carries every input of one upload: the target type, headers, base URL, the payload in one of
 * several forms (single path, path list, byte array, list of byte arrays, stream or string),
 * suffixes, tag, priorities and callbacks. Instances are created only through the nested Builder,
 * whose build validates the headers and copies each builder field into the request. After that the
 * fields are public and mutable, and setFilePath and setData let callers replace the path or bytes
 * later. The upload engine reads these fields directly, for example filePath, fileSuffix, type and
 * tag.
 */
package com.lorvavik.sdk.smartstorage.model;

import android.content.Context;

import com.lorvavik.sdk.smartstorage.callback.InternalStateCallback;
import com.lorvavik.sdk.smartstorage.callback.OkUploadCallback;
import com.lorvavik.sdk.smartstorage.callback.UploadCallback;
import com.lorvavik.sdk.smartstorage.manager.UploadType;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OkayUploadRequest {
    public Context context;
    public UploadType type;
    public Map<String, String> headers;

    public String baseUrl;

    public String fileSuffix;

    public List<String> fileSuffixes;

    public int fileCode;

    public int totalSize;

    public String filePath;

    public List<String> paths;

    public byte[] data;

    public InputStream inputStream;

    public String strData;

    public List<byte[]> bytes;

    public Object tag;

    public boolean isRetry;

    /**
     * The constructor never assigns SEQ, so it stays 0 until some code sets it.
     */
    public long SEQ;

    public UploadCallback<OSSCResult> uploadCallback;

    public OkUploadCallback<OSSCResult> okUploadCallback;

    public InternalStateCallback stateCallback;

    public boolean mode;

    public int priority;

    public List<Integer> priorities;

    public String getFilePath() {
        return filePath;
    }

    public byte[] getData() {
        return data;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Assigns references, so the map, lists, array and stream are shared with the builder, and
     * later changes to a list passed in are visible through the request too.
     */
    private OkayUploadRequest(Builder builder) {
        this.context = builder.context;
        this.type = builder.type;
        this.mode = builder.mode;
        this.headers = builder.headers;
        this.baseUrl = builder.baseUrl;
        this.filePath = builder.filePath;
        this.fileCode = builder.fileCode;
        this.paths = builder.paths;
        this.data = builder.data;
        this.totalSize = builder.totalSize;
        this.bytes = builder.bytes;
        this.fileSuffix = builder.fileSuffix;
        this.fileSuffixes = builder.fileSuffixes;
        this.tag = builder.tag;
        this.inputStream = builder.inputStream;
        this.strData = builder.strData;
        this.uploadCallback = builder.responseListener;
        this.stateCallback = builder.stateCallback;
        this.priority = builder.priority;
        this.priorities = builder.priorities;
        this.isRetry = builder.isRetry;
    }

    /**
     * Each setter returns this for chaining and replaces any earlier value rather than adding to
     * it; only context, type, data and tag are visible outside the package.
     */
    public static class Builder {

        public Context context;
        public UploadType type;
        /**
         * Defaults to an empty map, so the header check in build passes unless addHeaders is given
         * null.
         */
        Map<String, String> headers = new HashMap<>();
        /**
         * Used whenever baseUrl is never called on the builder.
         */
        String baseUrl = "https://uploads-dev.example/";
        String filePath;
        /**
         * Stays -1 when addCode is never called.
         */
        int fileCode = -1;
        List<String> paths;
        public byte[] data;
        int totalSize;
        List<byte[]> bytes;
        String fileSuffix;
        List<String> fileSuffixes;
        public Object tag;
        InputStream inputStream;
        String strData;
        UploadCallback<OSSCResult> responseListener;
        InternalStateCallback stateCallback;
        boolean mode;
        int priority;
        List<Integer> priorities;
        boolean isRetry;

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder priorities(List<Integer> priorities) {
            this.priorities = priorities;
            return this;
        }

        /**
         * Replaces the default map instead of merging into it; passing null makes build throw.
         */
        public Builder addHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder isRetry(boolean isRetry) {
            this.isRetry = isRetry;
            return this;
        }

        public Builder mode(boolean mode) {
            this.mode = mode;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder type(UploadType type) {
            this.type = type;
            return this;
        }

        public Builder totalSize(int totalSize) {
            this.totalSize = totalSize;
            return this;
        }

        /**
         * Sets the single filePath and overwrites any earlier call; a list of paths goes through
         * addPaths instead.
         */
        public Builder addPath(String path) {
            this.filePath = path;
            return this;
        }

        public Builder addPaths(List<String> paths) {
            this.paths = paths;
            return this;
        }

        public Builder addData(byte[] data) {
            this.data = data;
            return this;
        }

        public Builder addInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
            return this;
        }

        public Builder addStrData(String strData) {
            this.strData = strData;
            return this;
        }

        public Builder addDataList(List<byte[]> bytes) {
            this.bytes = bytes;
            return this;
        }

        public Builder addSuffixes(List<String> fileSuffixes) {
            this.fileSuffixes = fileSuffixes;
            return this;
        }

        public Builder addSuffix(String fileSuffix) {
            this.fileSuffix = fileSuffix;
            return this;
        }

        public Builder addCode(int code) {
            this.fileCode = code;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The raw UploadCallback is stored unchecked into the typed field and ends up as the
         * request's uploadCallback.
         */
        public Builder addUploadCallback(UploadCallback listener) {
            this.responseListener = listener;
            return this;
        }

        /**
         * Shows only priority, not the payload or the callbacks.
         */
        @Override
        public String toString() {
            return "Builder{" +
                    "priority=" + priority +
                    '}';
        }

        public Builder addInternalStateCallback(InternalStateCallback listener) {
            this.stateCallback = listener;
            return this;
        }

        /**
         * The builder is not reset afterwards, so it can build further requests that share the
         * same references.
         */
        public OkayUploadRequest build() {
            checkBuilderParams();
            return new OkayUploadRequest(this);
        }

        /**
         * Only headers are validated; a missing type, context or payload is not caught here.
         */
        private void checkBuilderParams() {
            if (headers == null) {
                throw new RuntimeException("You must pass headers by addHeaders method");
            }
        }
    }
}
