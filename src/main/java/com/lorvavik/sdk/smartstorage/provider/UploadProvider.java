package com.lorvavik.sdk.smartstorage.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Declared in the manifest only so that the SDK gets the application context when the process
 * starts, before any upload; it serves no data.
 */
public class UploadProvider extends ContentProvider {
    /**
     * Null until onCreate has run; code that may run earlier, such as EventUtils.saveToDb, checks
     * for null.
     */
    public static Context context;

    @Override
    public boolean onCreate() {
        // The provider stores the application context, so this static field holds no shorter-lived
        // context.
        context = getContext().getApplicationContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
