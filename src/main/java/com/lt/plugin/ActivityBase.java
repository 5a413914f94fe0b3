/*
 * Base activity with two relays. checkPermissions asks only for the permissions not yet held and
 * keeps the callback and the denial message in fields; onRequestPermissionsResult then answers
 * that callback once. onActivityResult forwards every result to the one registered listener.
 */
package com.lt.plugin;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that asks for permissions at run time and hands activity results to a listener.
 */
public class ActivityBase extends Activity {
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * The request code that onRequestPermissionsResult looks for; results under other codes are
     * ignored.
     */
    private static final int REQUEST_PERMISSIONS = 5170;

    private ActivityResultListener activityResultListener;
    /**
     * Only one request can be pending: a second call made before the answer replaces the callback
     * and the message.
     */
    private PermissionCallback permissionCallback;
    private int permissionDeniedMessage;

    public void setActivityResultListener(ActivityResultListener listener) {
        activityResultListener = listener;
    }

    public FragmentManager ˑ() {
        return getFragmentManager();
    }

    /**
     * Calls back true when all permissions are granted, asking for the missing ones first. When
     * any is denied, shows the message and calls back false.
     */
    public void checkPermissions(PermissionCallback callback, int deniedMessageRes, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already held, the callback runs at once, with no dialog and no
        // toast.
        if (missing.isEmpty()) {
            callback.onResult(true);
            return;
        }
        permissionCallback = callback;
        permissionDeniedMessage = deniedMessageRes;
        requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = permissionCallback;
        if (requestCode != REQUEST_PERMISSIONS || callback == null) {
            return;
        }
        // Cleared before calling back, so a repeated result cannot reach the same callback twice.
        permissionCallback = null;
        // An empty result array, as when the request is interrupted, counts as denied; otherwise a
        // single denied permission makes the whole answer false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (!granted) {
            Toast.makeText(this, permissionDeniedMessage, Toast.LENGTH_LONG).show();
        }
        callback.onResult(granted);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener is not cleared here, so it receives every later result until it is replaced
        // or set to null.
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
