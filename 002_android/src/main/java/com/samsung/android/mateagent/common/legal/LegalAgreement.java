/*
 * Tracks whether the user has agreed to the legal terms and for which version, keeping both in
 * MatePreference under "key_legal_agree" and "key_legal_version". The current version is 1, or 2
 * in special mode, and only getInstance sets the special-mode values, so it must run before the
 * static checks rely on them. needsLegalUpdate compares the stored version with the current one,
 * withdraws a stale agreement, and asks for agreement only when the database reports an attached
 * accessory. checkLegalUpdate then posts an ongoing notification that leads to
 * UpdateLegalActivity. The remaining helpers build viewer and web-view intents.
 */
package com.samsung.android.mateagent.common.legal;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetTnPHistory;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.ToastUtil;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setting.legal.LegalWebViewActivity;
import com.samsung.android.mateagent.setting.legal.UpdateLegalActivity;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.mateagent.viewer.presentation.list.ContentListActivity;

import java.util.List;

import net.grandcentrix.tray.core.ItemNotFoundException;

/**
 * Legal Information Management Class
 */
public final class LegalAgreement {

    // Notification
    private static final int legalNotificationId = -1990219746;

    // Legal Preference
    private static boolean legalPrefsPresent = false;
    /**
     * Fallback when no version is saved: 0 by Java default, or 1 in special mode. With nothing
     * saved, needsLegalUpdate sees 0 < 1 (or 1 < 2) and asks for agreement.
     */
    private static int defaultLegalVersion;

    // Singleton instance
    private static LegalAgreement instance = null;

    // Current legal version
    private static int legalVersion = 1;

    private LegalAgreement() {
    }

    /**
     * Created lazily, so the special-mode check runs only on the first call. Static methods such
     * as isRevoked read legalVersion directly, so before this runs they see version 1 and default
     * 0, even in special mode.
     */
    public static LegalAgreement getInstance() {
        if (instance == null) {
            Logger2.logInfoNoFile("LegalManager", "init()");
            instance = new LegalAgreement();

            legalPrefsPresent = DeviceInfo2.isSpecialMode(AppContextHolder.getContext());
            if (legalPrefsPresent) {
                // special mode uses its own version numbers
                defaultLegalVersion = 1;
                legalVersion = 2;
            }
        }
        return instance;
    }

    /**
     * Records the current version as the one agreed to. Once it matches and the agreement flag is
     * true, needsLegalUpdate returns false.
     */
    public static void saveLegalVersion() {
        MatePreference.getInstance().putIntInHandler("key_legal_version", legalVersion);
    }

    /**
     * A missing key throws ItemNotFoundException from the tray library, and that case is mapped to
     * defaultLegalVersion.
     */
    private static int getSavedLegalVersion() {
        MatePreference matePref = MatePreference.getInstance();

        int savedVersion;
        try {
            savedVersion = matePref.getInt("key_legal_version");
        } catch (ItemNotFoundException exception) {
            Logger2.logWarnNoFile("LegalManager", exception.toString());
            savedVersion = defaultLegalVersion;
        }
        return savedVersion;
    }

    public static void setLegalAgreed(boolean isAgree) {
        MatePreference.getInstance().putBooleanInHandler("key_legal_agree", isAgree);
    }

    /**
     * Returns false when the key was never written.
     */
    public static boolean isLegalAgreed() {
        MatePreference matePref = MatePreference.getInstance();
        boolean isAgreed = false;
        if (matePref.contains("key_legal_agree")) {
            isAgreed = matePref.getBoolean("key_legal_agree", false);
            Logger2.logVerbose("LegalManager", "MatePreference : " + isAgreed);
        } else {
            Logger2.logVerbose("LegalManager", "MatePreference.KEY_LEGAL_AGREE is not contain");
        }
        return isAgreed;
    }

    /**
     * True when the stored agreement was given for an older legal version than the current one,
     * so it no longer counts (needsLegalUpdate withdraws it and asks again).
     */
    public static boolean isRevoked() {
        // For example, in special mode with agreement given and 1 saved, 1 < 2 gives true.
        return isLegalAgreed() && getSavedLegalVersion() < legalVersion;
    }

    /**
     * true when the current legal version is 3
     */
    public static boolean isNewLegalVersion() {
        return legalVersion == 3;
    }

    /**
     * Check and show notification for legal update.
     *
     * @param context caller's context
     */
    public final void checkLegalUpdate(Context context) {
        if (needsLegalUpdate(context)) {
            showLegalUpdateNotification(context);
        }
    }

    /**
     * Runs the same check and shows the same notification as checkLegalUpdate.
     */
    public final void notifyLegalUpdateIfNeeded(Context context, boolean isNotification) {
        if (needsLegalUpdate(context)) {
            showLegalUpdateNotification(context);
        }
    }

    /**
     * Check whether the legal information has to be agreed again
     *
     * @param context   context
     * @return true : need legal update, false : no need legal update
     */
    public final boolean needsLegalUpdate(Context context) {
        // Only the case where agreement is given and the version is current returns before the
        // database is read.
        int savedVersion = getSavedLegalVersion();

        Logger2.logVerbose("LegalManager", "LEGAL_VERSION from MatePref : " + savedVersion);
        Logger2.logVerbose("LegalManager", "LEGAL_VERSION from LegalManager : " + legalVersion);

        if (isLegalAgreed() && savedVersion == legalVersion) {
            Logger2.logVerbose("LegalManager", "Legal is already agreed");
            return false;
        } else if (isLegalAgreed() && savedVersion < legalVersion) {
            Logger2.logVerbose("LegalManager", "Legal is updated");
            // Side effect: clears the stored agreement, so isLegalAgreed returns false until the
            // user agrees again.
            setLegalAgreed(false);
        }

        if (hasAttachedAccessory(context)) {
            // Example in normal mode: with nothing saved the value is 0, which equals the default
            // and is below 1, so the result is true. The result is false when the saved version
            // equals the current one but agreement is not given, and also when the saved version
            // is above the current one.
            return savedVersion == defaultLegalVersion || savedVersion < legalVersion;
        } else {
            Logger2.logVerbose("LegalManager", "There is no attached Accessory");
            return false;
        }
    }

    /**
     * check if there is any attached accessory
     */
    public final boolean hasAttachedAccessory(Context context) {
        // Builds the full AccessoryData, including a service-name lookup, only to test it for
        // null.
        return findAttachedAccessory(context) != null;
    }

    /**
     * find any attached accessory
     *
     * @param context context
     * @return attached accessory if there is any, null otherwise
     */
    private AccessoryData findAttachedAccessory(Context context) {
        // Uses only the first attached entry. A missing database manager or an empty list logs and
        // returns null.
        DatabaseManager dm = DbManagerProvider.getDbManager(context);

        if (dm != null) {
            List<AccessoryColumns> attachedAcc = dm.getAttachedAccessoryInfos(true);
            if (!attachedAcc.isEmpty()) {
                AccessoryColumns accInfo = attachedAcc.get(0);
                // Marked connected because it came from the attached list.
                AccessoryData accData = new AccessoryData.AccessoryDataBuilder()
                        .setServiceId(accInfo.mServiceId)
                        .setSerialNumber(accInfo.mSerialNumber)
                        .setConnectedFlag(true)
                        .build();
                // Fills the model name from the service name stored for the service id;
                // getAccessoryStateName gives "" when there is no database manager.
                String accName = getAccessoryStateName(context, AccessoryData.InternalState.getServiceId2(accData.internalState));
                AccessoryData.AccessoryDataBuilder.setModelName(accData, accName);
                return accData;
            } else {
                Logger2.logErrorNoFile("LegalManager", "There is no attached Accessory");
            }
        } else {
            Logger2.logErrorNoFile("LegalManager", "DbManager is null");
        }
        return null;
    }

    /**
     * get service name by providing service id
     *
     * @param context   context
     * @param serviceId service id
     * @return service name
     */
    private static String getAccessoryStateName(Context context, int serviceId) {
        DatabaseManager dm = DbManagerProvider.getDbManager(context);
        String name = "";
        if (dm != null) {
            name = dm.getServiceName(serviceId);
        }
        return name;
    }

    public final void showLegalUpdateNotification(Context context) {
        Logger2.logVerbose("LegalManager", "showNotification");
        String title = context.getString(R.string.noti_legal_information_updated);
        String appName = AppNameUtil.getAppLabel(context);
        String text = context.getString(R.string.noti_you_must_agree_to_new_legal, appName);

        // create Intent for pending intent
        Intent intent = createUpdateLegalIntent(context);
        // The request code is the current time cut to an int, so successive notifications get
        // distinct PendingIntents instead of sharing one. FLAG_MUTABLE states the mutability that
        // Android 12 and later require.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // build common notification
        Notification.Builder notificationBuilder = NotificationHelper2.buildHunNotification(
                context, title, Boolean.FALSE, null, pendingIntent, null);

        Notification.BigTextStyle style = new Notification.BigTextStyle().bigText(text);
        // Ongoing, so the user cannot swipe it away; it stays until cancelLegalNotification
        // removes it by the same id.
        notificationBuilder.setStyle(style)
                .setOngoing(true);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed, so a repeat call replaces the notification instead of adding a second
        // one.
        nm.notify(legalNotificationId, notificationBuilder.build());
    }

    public final Intent createUpdateLegalIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UpdateLegalActivity.class);
        // NEW_TASK is needed to start from a notification or another non-activity context.
        // CLEAR_TASK, used together with it, clears the existing task first, so the update screen
        // starts alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tells UpdateLegalActivity whether the current version is 3.
        intent.putExtra("key_notice", LegalAgreement.isNewLegalVersion());

        return intent;
    }

    /**
     * Opens the content viewer of the attached accessory once the legal terms are agreed (the lock
     * screen's viewer shortcut asks for it then). With no attached accessory the list opens with
     * the defaults it has for missing extras.
     */
    public final Intent getViewerIntent(Context context) {
        Intent intent = new Intent(context, ContentListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AccessoryData accessory = findAttachedAccessory(context);
        if (accessory != null) {
            // The extras come from the AccessoryData built by findAttachedAccessory; svcName is
            // the result of its service-name lookup.
            intent.putExtra("svcId", AccessoryData.InternalState.getServiceId(accessory.internalState));
            intent.putExtra("serialNo", AccessoryData.InternalState.getSerialNumber(accessory.internalState));
            intent.putExtra("svcName", AccessoryData.InternalState.getModelName(accessory.internalState));
        }
        return intent;
    }

    public static void cancelLegalNotification(Context context) {
        Logger2.logVerbose("LegalManager", "cancelNotification");

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(legalNotificationId);
    }

    public static boolean isLegalNotificationShowing() {
        Context context = AppContextHolder.getContext();
        // Uses the application context, so no caller context is needed. Active notifications cover
        // only this app's own and are matched by id alone.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            StatusBarNotification[] notifications = nm.getActiveNotifications();
            for (StatusBarNotification noti : notifications) {
                if (noti.getId() == legalNotificationId) {
                    Logger2.logVerbose("LegalManager", "Legal Notification is showing");
                    return true;
                }
            }
        }
        return false;
    }

    public static void openLegalWebViewWithData(Activity activity, String title, String url, AccessoryData accData) {
        if (ConnectivityUtil.isConnected(activity.getApplicationContext()) || url.startsWith("file:///")) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("accessoryData", accData);
            // Sets the class loader so the parcelable AccessoryData can be read back out of the
            // bundle.
            bundle.setClassLoader(AccessoryData.class.getClassLoader());
            intent.putExtra("accessoryDataBundle", bundle);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("landscape", true);
            intent.setClass(activity.getApplicationContext(), LegalWebViewActivity.class);
            // Unlike the other two openers, this one starts a new task kept out of recents, rather
            // than clearing the activities above an existing LegalWebViewActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
        } else {
            ToastUtil.showToast(activity, activity.getString(R.string.settings_cant_show_no_network_connection, title));
        }
    }

    public static void openLegalWebView(Activity activity, String title, String url) {
        if (ConnectivityUtil.isConnected(activity.getApplicationContext()) || url.startsWith("file:///")) {
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.setClass(activity.getApplicationContext(), LegalWebViewActivity.class);
            // SINGLE_TOP with CLEAR_TOP reuses an existing LegalWebViewActivity in the task and
            // closes anything above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            ToastUtil.showToast(activity, activity.getString(R.string.settings_cant_show_no_network_connection, title));
        }
    }

    /**
     * Follows the same connectivity rule as openLegalWebView and adds the agreement date and the
     * history data as extras.
     */
    public static void openLegalHistory(Activity activity, String title, String url, String date, RepoGetTnPHistory repoGetTnbPHistory) {
        if (ConnectivityUtil.isConnected(activity.getApplicationContext()) || url.startsWith("file:///")) {
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("date", date);
            intent.putExtra("tnp_history", repoGetTnbPHistory);
            intent.setClass(activity.getApplicationContext(), LegalWebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            ToastUtil.showToast(activity, activity.getString(R.string.settings_cant_show_no_network_connection, title));
        }
    }
}
