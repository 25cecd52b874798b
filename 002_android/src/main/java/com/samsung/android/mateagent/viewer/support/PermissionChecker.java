/*
 * Checks the external storage permissions and explains denied permissions in a dialog.
 * checkStoragePermission tests the read and write storage permissions and can start the system
 * request, whose answer goes to the activity's permission result callback.
 * showPermissionDeniedDialog turns denied permission strings into group names, then offers the
 * app's settings page or cancel.
 */
package com.samsung.android.mateagent.viewer.support;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public final class PermissionChecker {
    private static final String TAG = "ViewerPermissionUtil";

    /**
     * Returns true only when both permissions are granted. Otherwise it returns false, and when
     * requestPermission is true it also asks for both with request code 0.
     */
    public static boolean checkStoragePermission(Activity activity, boolean requestPermission) {
        Logger2.logVerbose(TAG, "checkPermission");
        String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (!PermissionUtil.hasPermissions(activity, permissions)) {
            if (requestPermission) {
                Logger2.logVerbose(TAG, "requestPermissions");
                ActivityCompat.requestPermissions(activity, permissions, 0);
            }
            return false;
        }
        return true;
    }

    public final void showPermissionDeniedDialog(Activity activity, List<String> deniedPermissions, DialogInterface.OnDismissListener dismissListener) {
        Logger2.logVerbose(TAG, "showProhibitionDialog");
        List<String> permissionNames = new ArrayList<>();
        // Only phone state and write storage map to names; read storage and every other permission
        // are skipped, and a name already in the list is not added twice.
        for (String permission : deniedPermissions) {
            Logger2.logVerbose(TAG, "getPermissionGroupName");
            String permissionName = null;
            switch (permission) {
                case Manifest.permission.READ_PHONE_STATE:
                    permissionName = activity.getString(R.string.setupwizard_permission_group_telephone);
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permissionName = activity.getString(R.string.setupwizard_permission_group_storage);
                    break;
                default:
                    break;
            }
            if (!(permissionName == null || permissionNames.contains(permissionName))) {
                permissionNames.add(permissionName);
            }
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        String message = null;
        // One name uses the singular message with a single bullet. No names or several names use
        // the plural message with one bullet per name, so an empty list yields the message alone.
        if (permissionNames.size() == 1) {
            message = activity.getString(R.string.setupwizard_permission_never_ask_one, activity.getString(R.string.smart_accessory)) + "\n\n\t- " + permissionNames.get(0);
        } else {
            message = (activity.getString(R.string.setupwizard_permission_never_ask_one_more, activity.getString(R.string.smart_accessory)) + "\n");
            for(String name : permissionNames) {
                message += ("\n\t- " + name);
            }
        }
        dialogBuilder.setMessage(message);
        // Both buttons close the dialog, so the dismiss listener runs after either choice.
        dialogBuilder.setPositiveButton(R.string.settings, (dialog, id) -> openAppSettings(activity, dialog, id))
                .setNegativeButton(R.string.cancel, (arg1, arg2) -> onDialogCancel(arg1, arg2));
        // Back presses and outside touches cannot close the dialog, leaving the two buttons as the
        // only way out.
        dialogBuilder.setCancelable(false);
        AlertDialog dialog = dialogBuilder.create();
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
    }

    private static void onDialogCancel(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    private static void openAppSettings(Activity activity, DialogInterface arg1, int arg2) {
        // Opens the system details page for this app's own package, where the user can grant the
        // permissions by hand.
        activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName())));
    }
}
