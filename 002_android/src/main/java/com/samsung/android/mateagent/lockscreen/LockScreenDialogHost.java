/*
 * Shows one of three location prompts over the lock screen and acts on the button pressed.
 * showDialog builds type 0 (use current location), 1 (app location permission) or 2 (turn on
 * location) and records the type so the shared onClick knows which prompt answered. With a
 * FriendsLockContainer the host runs on the app: the dialog is raised as a keyguard dialog, and
 * positive actions go through a broadcast or the container. Otherwise mContext must be the lock
 * screen activity, and positive actions cast it. Ticked do-not-ask boxes are stored in
 * neverAskStore.
 */
package com.samsung.android.mateagent.lockscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.provider.PrefsProviderClient;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.mateagent.common.util.WeatherUtil;
import com.samsung.android.mateagent.lockscreen.plugin.views.FriendsLockContainer;
import com.samsung.android.mateagent.util.preference.PreferenceStore;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger2;

import java.lang.reflect.InvocationTargetException;

public final class LockScreenDialogHost implements DialogInterface.OnClickListener {
    /**
     * Only one dialog is held; showDialog will not replace it while it is showing, and dismiss
     * clears it.
     */
    AlertDialog dialog = null;
    FriendsLockContainer friendsLockContainer;
    Context mContext;
    /**
     * Replaced by a freshly inflated view on every showDialog call. Type 1 never attaches it, so
     * it stays unchecked, and onClick does not read it for that type.
     */
    private CheckBox doNotAskCheckBox;
    private PreferenceStore neverAskStore;
    /**
     * True only after the two-argument constructor; it chooses the keyguard window type in
     * showDialog and the container or broadcast paths in onClick.
     */
    private boolean onAppHost;
    /**
     * Set only after a known type has built its dialog, so an unknown type leaves the previous
     * value for onClick.
     */
    private int currentDialogType;

    public LockScreenDialogHost(Context context) {
        this.mContext = context;
        this.friendsLockContainer = null;
        this.neverAskStore = new PreferenceStoreImpl();
        this.onAppHost = false;
    }

    public LockScreenDialogHost(Context context, FriendsLockContainer friendsLockContainer2) {
        this.mContext = context;
        this.friendsLockContainer = friendsLockContainer2;
        this.onAppHost = true;
        // If creating PreferenceStoreImpl throws NullPointerException, the flags are written
        // through PrefsProviderClient with the given context instead.
        try {
            this.neverAskStore = new PreferenceStoreImpl();
            Logger2.info("LockScreenDialogHost", "created dialog host on app");
        } catch (NullPointerException e) {
            this.neverAskStore = new PrefsProviderClient(context);
            Logger2.info("LockScreenDialogHost", "created dialog host on plugin");
        }
    }

    /**
     * Only logs while a dialog is showing. An unknown type returns before its type is recorded or
     * anything is shown.
     */
    public final void showDialog(int dialogType) {
        if (this.dialog == null || !this.dialog.isShowing()) {
            Logger2.info("LockScreenDialogHost", "showDialog :" + dialogType);
            View inflate = LayoutInflater.from(this.mContext).inflate(R.layout.layout_dialog_with_checkbox, (ViewGroup) null);
            this.doNotAskCheckBox = (CheckBox) inflate.findViewById(R.id.checkbox);
            this.doNotAskCheckBox.setText(R.string.do_not_ask_again);
            switch (dialogType) {
                case 0:
                    this.dialog = new AlertDialog.Builder(this.mContext).setTitle(R.string.settings_use_current_location).setMessage(R.string.settings_use_current_location_dialog).setPositiveButton(R.string.settings, this).setNegativeButton(R.string.cancel, this).setView(inflate).create();
                    break;
                case 1:
                    this.dialog = new AlertDialog.Builder(this.mContext).setTitle(R.string.turn_on_location_permission).setMessage(this.mContext.getString(R.string.turn_on_location_permission_msg, new Object[]{AppNameUtil.getAppName(this.mContext)})).setPositiveButton(R.string.settings, this).setNegativeButton(R.string.cancel, this).create();
                    break;
                case 2:
                    this.dialog = new AlertDialog.Builder(this.mContext).setTitle(R.string.turn_on_location_setting).setMessage(R.string.turn_on_location_setting_msg).setPositiveButton(R.string.turn_on, this).setNegativeButton(R.string.cancel, this).setView(inflate).create();
                    break;
                default:
                    return;
            }
            this.currentDialogType = dialogType;
            if (this.dialog != null && !this.dialog.isShowing()) {
                // Only the app host changes the window type; in activity mode the dialog keeps its
                // default type.
                if (this.onAppHost && this.dialog.getWindow() != null) {
                    // 2009 is WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG
                    this.dialog.getWindow().setType(2009);
                }
                this.dialog.show();
                return;
            }
            return;
        }
        Logger2.info("LockScreenDialogHost", "showDialog is ignored - already dialog is showing");
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Logger2.info("LockScreenDialogHost", "onClicked with %d", Integer.valueOf(this.currentDialogType));
        switch (this.currentDialogType) {
            case 0:
                if (which == -1) {
                    if (this.doNotAskCheckBox.isChecked()) {
                        this.neverAskStore.putBoolean("agree_location_info_never_ask_again", true);
                    }
                    Logger2.info("LockScreenDialogHost", "onClicked with %s", Boolean.valueOf(this.onAppHost));
                    // On the app host, keyguard dismissal is requested by a broadcast with type 1,
                    // and nothing is started or unlocked here.
                    if (this.onAppHost) {
                        Intent frameworkIntent = new Intent();
                        frameworkIntent.setAction("friends.intent.action.DISMISS_KEYGUARD");
                        frameworkIntent.putExtra("friends.intent.extra.friendslockcontainer.DISMISS_KEYGUARD_TYPE", 1);
                        Logger2.info("LockScreenDialogHost", "onClicked with %s", frameworkIntent.toString());
                        this.mContext.sendBroadcast(frameworkIntent);
                        return;
                    }
                    // In activity mode mContext must be a LockScreenActivity, or these casts throw
                    // ClassCastException. The location intent is handed over with 1 as the int
                    // argument before the lock is released.
                    Intent useLocationIntent = WeatherUtil.createUseLocationIntent(this.mContext, false);
                    ((LockScreenActivity) this.mContext).startActivityAfterDismissKeyguard(1, useLocationIntent);
                    ((LockScreenActivity) this.mContext).lockComponent.unlock();
                    return;
                } else if (which == -2) {
                    if (this.doNotAskCheckBox.isChecked()) {
                        this.neverAskStore.putBoolean("agree_location_info_never_ask_again", true);
                    }
                    this.dialog.cancel();
                    return;
                } else {
                    return;
                }
            case 1:
                if (which == -1) {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.mContext.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The app host lets the container dismiss the keyguard with the intent.
                    // Otherwise the lock screen is finished through LockScreenCallback first, so
                    // mContext must implement it.
                    if (this.onAppHost) {
                        this.friendsLockContainer.requestDismissKeyguard(intent);
                        return;
                    }
                    ((LockScreenCallback) this.mContext).finishLockScreen();
                    this.mContext.startActivity(intent);
                    return;
                } else if (which == -2) {
                    this.dialog.cancel();
                    return;
                } else {
                    return;
                }
            case 2:
                if (which == -1) {
                    // Below API 28 the value goes straight into Settings.Secure; from API 28 the
                    // LocationManager method is called by reflection.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        Settings.Secure.putInt(this.mContext.getContentResolver(), "location_mode", 1);
                    } else {
                        setLocationEnabledForUser(this.mContext, true, Process.myUserHandle());
                    }
                    // The flag is stored even if the reflective call failed, because that helper
                    // only prints its exceptions.
                    if (this.doNotAskCheckBox.isChecked()) {
                        this.neverAskStore.putBoolean("turn_on_location_never_ask_again", true);
                    }
                    // Activity mode finishes through finishForced2 and then starts the lock screen
                    // again; the app host does nothing more after the setting change.
                    if (!this.onAppHost) {
                        ((LockScreenActivity) this.mContext).finishForced2();
                        LockScreenStarter.startLockScreen();
                        return;
                    }
                    return;
                } else if (which == -2) {
                    if (this.doNotAskCheckBox.isChecked()) {
                        this.neverAskStore.putBoolean("turn_on_location_never_ask_again", true);
                    }
                    this.dialog.cancel();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    // LocationManager.setLocationEnabledForUser is hidden, so it is called through reflection
    private static void setLocationEnabledForUser(Context context, boolean enabled, UserHandle userHandle) {
        // A null LocationManager skips the call, and any lookup or invocation failure is printed
        // and swallowed, so callers cannot tell whether location was turned on.
        LocationManager locationManager = (LocationManager) context.getSystemService("location");
        if (locationManager != null) {
            try {
                LocationManager.class.getMethod("setLocationEnabledForUser", new Class[]{Boolean.TYPE, UserHandle.class}).invoke(locationManager, new Object[]{Boolean.valueOf(enabled), userHandle});
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A dialog that exists but is not showing is left in place; the next showDialog replaces it
     * anyway.
     */
    public final void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }
}
