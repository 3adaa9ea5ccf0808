package com.lorvavik.sdk.smartstorage.model;

import java.util.List;

/**
 * A batch of unique file keys from the upload host (Gson).
 */
public class FileKey {
    /**
     * Gson leaves this null when the answer has no uniqueIds.
     */
    private List<String> uniqueIds;

    public List<String> getUniqueIds() {
        return uniqueIds;
    }
}
