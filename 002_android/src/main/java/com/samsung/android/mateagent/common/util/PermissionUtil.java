/*
 * Checks runtime permissions and shows dialogs that tell the user which denied permissions to
 * grant from the app's system details screen. Both dialog methods first turn denied permission
 * names into distinct localized labels through one shared switch. They then build the same message
 * and a non-cancelable dialog whose positive button opens the app's settings page. They differ
 * only in the negative button, which either cancels the dialog or finishes the activity.
 * getPermissionGroupName works apart from these: it maps a permission to a platform group and
 * reads that group's label from PackageManager, returning an empty string when anything fails.
 */
package com.samsung.android.mateagent.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.R;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtil {
    /**
     * Stops at the first permission that is not granted; an empty array yields true because the
     * loop never runs.
     */
    public static boolean hasPermissions(final Context aContext, final String[] aPermissions) {
        for (final String permission : aPermissions) {
            if (ContextCompat.checkSelfPermission(aContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only three permissions have labels here. Any other, including READ_EXTERNAL_STORAGE or
     * ACCESS_COARSE_LOCATION, gives null, and the dialog builders skip it.
     */
    private static String getPermissionGroupLabel(final Context aContext, final String aPermission) {
        switch (aPermission) {
            case "android.permission.WRITE_EXTERNAL_STORAGE" : return aContext.getString(R.string.setupwizard_permission_group_storage);
            case "android.permission.READ_PHONE_STATE" : return aContext.getString(R.string.setupwizard_permission_group_telephone);
            case "android.permission.ACCESS_FINE_LOCATION" : return aContext.getString(R.string.setupwizard_permission_group_location);
            default : return null;
        }
    }

    public static void showPermissionSettingsDialog(final Activity aActivity, final List<String> aDeniedPermissionList, DialogInterface.OnDismissListener aListener) {
        // Keeps first-seen order and drops repeats, so two permissions that map to the same label
        // produce one line in the message.
        final List<String> permissionGroups = new ArrayList<>();
        for (final String permission : aDeniedPermissionList) {
            final String groupName = getPermissionGroupLabel(aActivity, permission);
            if (groupName != null && !permissionGroups.contains(groupName)) {
                permissionGroups.add(groupName);
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
        final String appName = aActivity.getString(R.string.smart_accessory);
        String dialogMessage;
        // One label uses the singular string. Any other count, including zero, uses the plural
        // heading with one tab-indented dash line per label. For example, storage and location
        // give the heading, a blank line, then two lines each starting with a tab and a dash. Zero
        // labels leave only the heading and a newline.
        if (permissionGroups.size() == 1) {
            dialogMessage = aActivity.getString(R.string.setupwizard_permission_never_ask_one, appName) + "\n\n\t- " + permissionGroups.get(0);
        } else {
            dialogMessage = aActivity.getString(R.string.setupwizard_permission_never_ask_one_more, appName) + "\n";
            for (String permissionGroup : permissionGroups) {
                dialogMessage = dialogMessage + "\n\t- " + permissionGroup;
            }
        }
        builder.setMessage(dialogMessage);
        // The click handlers do not dismiss the dialog themselves; AlertDialog buttons dismiss it
        // after the click, and that fires the optional dismiss listener.
        builder.setPositiveButton(R.string.settings, (dialog, which) -> openAppSettings(aActivity, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> cancelDialog(dialog, which));
        // Back presses and outside touches do not close the dialog, so the user has to choose one
        // of the two buttons.
        builder.setCancelable(false);
        AlertDialog customAlertDialog = builder.create();
        // The listener is optional; passing null leaves the dialog without one.
        if (aListener != null) {
            customAlertDialog.setOnDismissListener(aListener);
        }
        customAlertDialog.show();
    }

    /**
     * The package URI built from this app's own package name opens its details page, where the
     * user can change the denied permissions.
     */
    private static void openAppSettings(final Activity aActivity, final DialogInterface aDialog, final int aId) {
        aActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + aActivity.getPackageName())));
    }

    private static void cancelDialog(final DialogInterface aDialog, final int aId) {
        // cancel() also dismisses the dialog, so the dismiss listener still runs on this path.
        aDialog.cancel();
    }

    /**
     * Builds exactly the same labels and message as showPermissionSettingsDialog. Here, declining
     * ends the hosting activity instead of only closing the dialog.
     */
    public static void showPermissionExitDialog(final Activity aActivity, final List<String> aDeniedPermissionList, DialogInterface.OnDismissListener aListener) {
        final List<String> permissionGroups = new ArrayList<>();
        for (final String permission : aDeniedPermissionList) {
            final String groupName = getPermissionGroupLabel(aActivity, permission);
            if (groupName != null && !permissionGroups.contains(groupName)) {
                permissionGroups.add(groupName);
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
        final String appName = aActivity.getString(R.string.smart_accessory);
        String dialogMessage;
        if (permissionGroups.size() == 1) {
            dialogMessage = aActivity.getString(R.string.setupwizard_permission_never_ask_one, appName) + "\n\n\t- " + permissionGroups.get(0);
        } else {
            dialogMessage = aActivity.getString(R.string.setupwizard_permission_never_ask_one_more, appName) + "\n";
            for (String permissionGroup : permissionGroups) {
                dialogMessage = dialogMessage + "\n\t- " + permissionGroup;
            }
        }
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(R.string.settings,
                (dialog, which) -> openAppSettingsFromExitDialog(aActivity, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> finishActivity(aActivity, dialog, which));
        builder.setCancelable(false);
        AlertDialog customAlertDialog = builder.create();
        if (aListener != null) {
            customAlertDialog.setOnDismissListener(aListener);
        }
        customAlertDialog.show();
    }

    private static void openAppSettingsFromExitDialog(final Activity aActivity, final DialogInterface aDialog, final int aId) {
        aActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + aActivity.getPackageName())));
    }

    /**
     * Finishes the activity that hosts the dialog. The button handling still dismisses the dialog,
     * which runs the optional listener.
     */
    private static void finishActivity(final Activity aActivity, final DialogInterface aDialog, final int aId) {
        aActivity.finish();
    }

    /**
     * Returns the platform's localized group label. It returns an empty string for a null context,
     * an empty permission, or any exception during the lookup.
     */
    public static String getPermissionGroupName(final Context aContext, final String aPermission) {
        String permissionGroupName = "";
        try {
            if (aContext == null || TextUtils.isEmpty(aPermission)) {
                return permissionGroupName;
            }

            final PackageManager pm = aContext.getPackageManager();
            String groupName = "";
            // Read and write storage share one group, and coarse and fine location share another.
            // Other permissions leave groupName empty; the result then depends on the lookup, and
            // any exception it throws still yields the empty string.
            switch (aPermission) {
                case "android.permission.READ_EXTERNAL_STORAGE" :
                case "android.permission.WRITE_EXTERNAL_STORAGE" :
                    groupName = "android.permission-group.STORAGE";
                    break;
                case "android.permission.READ_PHONE_STATE" :
                    groupName = "android.permission-group.PHONE";
                    break;
                case "android.permission.ACCESS_COARSE_LOCATION" :
                case "android.permission.ACCESS_FINE_LOCATION" :
                    groupName = "android.permission-group.LOCATION";
                    break;
                default: break;
            }

            final PermissionGroupInfo permissionGroupInfo = pm.getPermissionGroupInfo(groupName, PackageManager.GET_META_DATA);
            // The label resource is resolved through the caller's context. If it cannot be found,
            // Resources.NotFoundException is caught below and the result stays empty.
            permissionGroupName = aContext.getString(permissionGroupInfo.labelRes);

            Logger2.info("PermissionUtil", "Group name string : " + permissionGroupName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.info("PermissionUtil", "NameNotFoundException occurred, permission name : " + aPermission);
        } catch (Resources.NotFoundException e) {
            Logger2.info("PermissionUtil", "NotFoundException occurred, permission name : " + aPermission);
        } catch (Exception e) {
            Logger2.warn("PermissionUtil", e.getMessage() + " " + aPermission);
        }
        return permissionGroupName;
    }
}
