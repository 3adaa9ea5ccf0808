/*
 * Requests runtime permissions for a caller that passes a ResultReceiver and a permission list as
 * intent extras, then reports the outcome through that receiver and closes. onCreate reads both
 * extras and, on API 23 and above, hands the list to requestPermission. onRequestPermissionsResult
 * turns the grant array into RESULT_OK or RESULT_CANCELED. onActivityResult forwards a
 * request-code-2 result along with its returned intent.
 */
package com.lorvavik.mediaplayersdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.Toast;

public class PermissionCheckActivity extends Activity {
    private static final int REQUEST_MEDIA_PROJECTION = 2;
    private ResultReceiver okPermissionResultReceiver;
    private String[] permissions;
    private final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.okPermissionResultReceiver = (ResultReceiver) getIntent().getParcelableExtra("MEDIA_PERMISSION_RESULT_RECEIVER");
        this.permissions = getIntent().getStringArrayExtra("MEDIA_PERMISSION_LIST");
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermission(this.permissions);
        } else {
            // Below API 23 permissions are granted at install, so the activity closes and the
            // receiver gets no result.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward the media projection result to the caller's receiver
        if (requestCode == 2 && this.okPermissionResultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("RESULT_INTENT", data);
            this.okPermissionResultReceiver.send(resultCode, bundle);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            int denied = 0;
            for (int result : grantResults) {
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so OR-ing makes the total
                // nonzero if any entry was denied; for example {0, -1} gives -1.
                denied |= result;
            }
            if (denied != 0) {
                Toast.makeText(this, "权限被拒绝,功能可能不完整", 0).show();
            }
            if (this.okPermissionResultReceiver != null) {
                // An empty grant array, as from an interrupted request, leaves denied at 0, so the
                // length check is what reports it as canceled.
                this.okPermissionResultReceiver.send(grantResults.length > 0 && denied == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Bundle());
            }
            finish();
        }
    }

    private void requestPermission(String[] permissions) {
        boolean hasDenyPermission = false;
        for (String permission : permissions) {
            // This is true for a permission the user denied before without choosing not to be
            // asked again. One such permission aborts the whole request with a toast, and the
            // receiver is never notified.
            hasDenyPermission |= shouldShowRequestPermissionRationale(permission);
        }
        if (hasDenyPermission) {
            Toast.makeText(this, "权限被拒绝,功能可能不完整", 0).show();
            finish();
            return;
        }
        requestPermissions(permissions, 1);
    }
}
