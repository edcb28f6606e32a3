package com.elvero.connecteam.app_v2.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvero.connecteam.app.R;

/**
 * Shared helper for runtime permission checks and requests.
 */
public class PermissionsManager {

    private static volatile PermissionsManager instance = null;

    private PermissionsManager() {
    }

    public static PermissionsManager getInstance() {
        //double checked locking - First check (without locking)
        if (instance == null) {
            synchronized (PermissionsManager.class) {
                //Check again (with locking) = only one thread can access it first
                if (instance == null) {
                    instance = new PermissionsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true if the Context has access to all given permissions.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context or null array counts as granted, and so does an empty array, because the
        // loop never runs.
        if (canMakeSmores() && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Stops at the first permission that is not granted, so one denial makes the
                    // whole check fail.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runtime permissions are always checked.
     */
    private static boolean canMakeSmores() {
        // Always returns true, so hasPermissions always runs the per-permission checks.
        return true;
    }

    /**
     * function checks for permissions and runs all the permission alerts
     *
     * @param context           the activity asking for the permissions
     * @param permissions       permissions to request; only the first one is checked
     * @param permissionMessage string resource of the rationale message
     * @param permissionId      request code passed to the permission request
     * @param listener          called when the rationale dialog is cancelled
     */
    public void checkForPermissions(final Context context, final String[] permissions, int permissionMessage, final int permissionId, DialogInterface.OnClickListener listener) {
        // Only permissions[0] decides whether anything happens. An empty array throws
        // ArrayIndexOutOfBoundsException here.
        if (permissions != null && context != null && !PermissionsManager.hasPermissions(context, permissions[0])) {
            final AlertDialog alertDialog;

            // The context must be an Activity, or this cast throws ClassCastException.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[0])) {
                alertDialog = new AlertDialog.Builder(context)
                        .setMessage(permissionMessage)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Requests the whole array, not just the first entry. The result
                                // arrives in the Activity's onRequestPermissionsResult with
                                // permissionId as the request code.
                                ActivityCompat.requestPermissions((Activity) context, permissions, permissionId);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create();
                // Button colors are set in onShow because getButton returns null until the dialog
                // has been shown.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getColor(R.color.app_text_color));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.app_text_color));
                    }
                });
                alertDialog.show();
            } else {
                // No rationale is wanted here, so the request goes straight to the system.
                ActivityCompat.requestPermissions((Activity) context, permissions, permissionId);
            }
        }
    }
}
