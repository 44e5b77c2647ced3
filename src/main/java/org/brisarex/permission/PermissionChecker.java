/*
 * Wraps an Activity's runtime permission calls. It checks grants, asks for one permission at a
 * time, and sends the user to system settings when asking in-app is not enough. Answers to
 * requests go to the Activity's onRequestPermissionsResult under
 * PermissionTransition.MY_PERMISSIONS_REQUEST, not to this class.
 */
package org.brisarex.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

public class PermissionChecker {
    private static final String TAG = "PermissionChecker";
    private final Activity _activity;

    public PermissionChecker(Activity activity) {
        _activity = activity;
    }

    // 0 when every permission the game needs is granted, else the missing one's code
    public int hasAllPermissions() {
        // Only READ_PHONE_STATE is checked, so the result is either 0 or
        // PERMISSION_NO_READ_PHONE_STATE.
        if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            return PermissionTransition.PERMISSION_NO_READ_PHONE_STATE;
        }
        return 0;
    }

    public boolean hasPermission(String permission) {
        return _activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void sendPermission(String permission) {
        Log.i(TAG, "request permission: " + permission);
        // Every request shares one request code, so the result handler must tell permissions apart
        // by the names it gets back.
        _activity.requestPermissions(new String[]{permission}, PermissionTransition.MY_PERMISSIONS_REQUEST);
    }

    // Opens the system settings screen where that permission is granted
    public void jumpToSpecifiedpage(String permission) {
        // REQUEST_INSTALL_PACKAGES is not granted through a runtime dialog but on the per-app
        // "install unknown apps" screen; every other permission goes to the app's details page.
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            openSettings(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        } else {
            openSettings(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }
    }

    private void openSettings(String action) {
        // The "package:" URI makes the settings screen open for this app rather than a general
        // list.
        _activity.startActivity(new Intent(action, Uri.parse("package:" + _activity.getPackageName())));
    }

    // A dialog titled title1 with message msg1; its positive button (title2) opens the app's details screen, its negative one (msg2) closes it
    public void jumpToDetailspage(final String title1, final String title2, final String msg1, final String msg2) {
        // Callers may be on any thread, but the dialog has to be built and shown on the UI thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(_activity)
                        .setTitle(title1)
                        .setMessage(msg1)
                        .setPositiveButton(title2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openSettings(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            }
                        })
                        .setNegativeButton(msg2, null)
                        .show();
            }
        });
    }
}
