/*
 * The three upload engines; their ordinals match engine numbers 0, 1 and 2.
 */
package com.lorvavik.sdk.smartstorage.manager;

public enum UploadType {
    QI_NIU, A_LI, OKAY_IDC
}
