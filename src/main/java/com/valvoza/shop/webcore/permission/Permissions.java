package com.valvoza.shop.webcore.permission;

import android.Manifest;

/**
 * The permission groups a web page may ask for, by name, and the Android permissions of each.
 */
public class Permissions {
    /**
     * Group names; the matching *_PERMISSIONS array holds the Android permissions of each.
     */
    public static final String CAMERA = "camera";
    public static final String LOCATION = "location";
    public static final String RECORD_AUDIO = "record_audio";

    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * The location group holds both fine and coarse, in that order.
     */
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] RECORD_AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
}
