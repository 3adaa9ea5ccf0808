/*
 * Runs one runtime permission request inside a short-lived activity and reports the outcome to a
 * callback held in a static weak reference. Callers set the callback, either through the
 * three-argument starter or setPermissionListener, then launch the activity with a key in the
 * "Permission" extra. onCreate maps that key to a permission group. On Android 6.0 and later the
 * answer arrives in onRequestPermissionsResult, while older versions ask PermissionOpsChecker
 * directly. Every path that reports a result clears the listener and finishes the activity.
 */
package com.valvoza.shop.webcore.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

public class PermissionMiddleActivity extends Activity {

    public interface PermissionCallback {
        void onPermissionGranted(String permission);

        void onPermissionDenied(String permission);
    }

    /**
     * Static so the callback survives the hop from the caller into this new activity. Weak, so the
     * caller must keep its own strong reference or the result is silently dropped.
     */
    private static WeakReference<PermissionCallback> listener;
    /**
     * The key read from the intent, kept so onRequestPermissionsResult can name it in the
     * callback, since the system hands back only the group's concrete permission strings.
     */
    private String permission;

    public static void startCheckPermission(Activity activity, String permission) {
        Intent intent = new Intent(activity, PermissionMiddleActivity.class);
        intent.putExtra("Permission", permission);
        activity.startActivity(intent);
    }

    public static void startCheckPermission(
            Activity activity, String permission, PermissionCallback callback) {
        // Overwrites any callback left from an earlier launch; only the latest one is notified.
        listener = new WeakReference<>(callback);
        Intent intent = new Intent(activity, PermissionMiddleActivity.class);
        intent.putExtra("Permission", permission);
        activity.startActivity(intent);
    }

    public static void setPermissionListener(PermissionCallback callback) {
        listener = new WeakReference<>(callback);
    }

    private void clearListener() {
        listener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permission = getIntent().getStringExtra("Permission");
        // A missing or empty extra ends the activity at once, without invoking any callback.
        if (TextUtils.isEmpty(permission)) {
            clearListener();
            finish();
            return;
        }
        checkPermission(permission);
    }

    private void checkPermission(String permission) {
        dispatchPermission(permission);
    }

    /**
     * Each key picks an op number, a distinct request code and its permission array. A key
     * matching none of the three returns without requesting anything.
     */
    private void dispatchPermission(String permission) {
        if (permission.equals(Permissions.CAMERA)) {
            requestPermissionsIfNeeded(
                    permission, 26, 0x0bb9, Permissions.CAMERA_PERMISSIONS);
            return;
        }
        if (permission.equals(Permissions.LOCATION)) {
            requestPermissionsIfNeeded(permission, 0, 0x0bba, Permissions.LOCATION_PERMISSIONS);
            return;
        }
        if (permission.equals(Permissions.RECORD_AUDIO)) {
            requestPermissionsIfNeeded(
                    permission, 27, 0x0bbb, Permissions.RECORD_AUDIO_PERMISSIONS);
            return;
        }
    }

    private void requestPermissionsIfNeeded(
            String permission, int op, int requestCode, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // No runtime permissions before Android 6.0; check the app op instead.
            notifyPermissionResult(permission, op);
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    private void notifyPermissionResult(String permission, int op) {
        // On these older versions the op check takes the place of the dialog, so the result is
        // reported synchronously from onCreate.
        if (PermissionOpsChecker.checkOp(this, op)) {
            if (listener != null && listener.get() != null) {
                listener.get().onPermissionGranted(permission);
            }
            listener = null;
            finish();
        } else {
            if (listener != null && listener.get() != null) {
                listener.get().onPermissionDenied(permission);
            }
            listener = null;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked, 0 being PERMISSION_GRANTED, so an empty array counts as
        // denied. The request code is not compared, so all three groups share this handler.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            if (listener != null && listener.get() != null) {
                listener.get().onPermissionGranted(permission);
            }
        } else {
            if (listener != null && listener.get() != null) {
                listener.get().onPermissionDenied(permission);
            }
        }
        listener = null;
        finish();
    }
}
