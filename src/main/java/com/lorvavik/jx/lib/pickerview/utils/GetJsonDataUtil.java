package com.lorvavik.jx.lib.pickerview.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads a JSON file of the app's assets as text. */
public class GetJsonDataUtil {

    /** the whole asset fileName as UTF-8 text, or "" when it can't be read */
    public String getJson(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read gives -1 at the end. The whole file is held in
            // memory.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // Decoding once at the end keeps a multi-byte UTF-8 character that is split across two
            // chunks whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing asset or a read error is logged, and callers get empty text instead of an
            // exception.
            e.printStackTrace();
            return "";
        }
    }
}
