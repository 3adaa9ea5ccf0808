package com.lorvavik.sdk.smartstorage.model;

/**
 * An upload token from the upload host (Gson): the Qiniu upload token, or the Aliyun STS
 * credentials (accessKeyId, accessKeySecret, token) with the bucket; the domain the uploaded files
 * are served from; and when the token expires (epoch milliseconds). cache tells whether it was
 * read from the local cache rather than fetched.
 */
public class TokenBean {
    private String accessKeyId;
    private String accessKeySecret;
    private String token;
    private String domainName;
    private String bucket;
    /**
     * Zero when the JSON has no expireTime; verifyToken treats that as expired.
     */
    private long expireTime;
    /**
     * Gson skips transient fields, so cache is never read from or written to the JSON; set it
     * after parsing.
     */
    private transient boolean cache;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getToken() {
        return token;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getBucket() {
        return bucket;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }
}
