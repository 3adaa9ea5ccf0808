package com.valvoza.shop.webcore.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import java.lang.reflect.Method;

/**
 * Before Android 6.0 a permission can only be refused through its app op (0 coarse location,
 * 26 camera, 27 record audio): checkOp tells whether the op is allowed for this app. Where the
 * check is not possible it answers allowed.
 */
public class PermissionOpsChecker {
    public static boolean checkOp(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Looked up by reflection. A missing method or a refused call ends in the catch and
            // counts as allowed.
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Object mode = checkOp.invoke(manager, op, Process.myUid(), context.getPackageName());
            // A null mode counts as allowed; any other mode than MODE_ALLOWED counts as refused.
            return mode == null || (Integer) mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }
}
