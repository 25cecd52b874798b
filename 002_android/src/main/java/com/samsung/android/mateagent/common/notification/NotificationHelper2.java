/*
 * Builds, posts, cancels and looks up this app's status-bar notifications. Callers pass a
 * NotificationType to notifyType, which routes to a private builder method. Each builder method
 * assembles a Notification.Builder through buildNoSoundNotification or buildHunNotification, both
 * of which go through createBuilder with a channel id that createChannels registers on API 26 and
 * up. The result is handed to postToNotificationManager. Most ids are the accessory serial
 * number's hashCode, plus a fixed offset per family, so the matching remove and is...Showing
 * methods can recompute them. Progress updates share static state: a per-id timestamp map limits
 * posts to one per 300 ms, and a SparseArray keeps one reusable builder per id. Typed posts also
 * record themselves in MatePreference, and cancelNotification clears that record.
 */
package com.samsung.android.mateagent.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.SparseArray;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.AccessoryNameUtil;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.beans.AccessoryData.AccessoryDataBuilder;
import com.samsung.android.mateagent.model.beans.AccessoryData.InternalState;
import com.samsung.android.mateagent.model.setup.SplashInfo;
import com.samsung.android.mateagent.setting.main.SettingMainActivity;
import com.samsung.android.mateagent.setting.main.SettingMainLegacyActivity;
import com.samsung.android.mateagent.setting.registered.AccessoryListActivity;
import com.samsung.android.mateagent.setting.registered.AccessoryListLegacyActivity;
import com.samsung.android.mateagent.testmode.TestMainActivity;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.HashMap;

public final class NotificationHelper2 {
    // Time of the last posted progress update per notification id, used for throttling
    private static HashMap<Integer, Long> lastPostTimes = new HashMap<>();
    /**
     * Builders that notifyProgress keeps between updates, keyed by notification id, so each update
     * changes only the progress bar and sub text of the same builder. An entry is removed when a
     * 100 percent update reaches an existing builder. Only notifyProgress reads or writes it.
     */
    private static final SparseArray<Notification.Builder> progressBuilders = new SparseArray<>();
    /**
     * Read once, when the class is first loaded, from AppContextHolder's context. It is the format
     * argument for the self-update available and completed texts, so a later change of the label
     * is not picked up there.
     */
    private static final String mAppLabel = AppNameUtil.getAppLabel(AppContextHolder.getContext());

    /**
     * Registers the four channels that the builders name. It does nothing below API 26, where the
     * platform has no channels. It logs and returns without creating any channel when the context
     * is null or restricted, or when no NotificationManager is available. Creating a channel whose
     * id already exists does not fail on the platform; only its user-visible name is refreshed.
     * Repeated calls therefore just re-apply the labels.
     */
    public static void createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger2.debug("NotificationUtil", "createChannel()");
            Context context = AppContextHolder.getContext();
            if (context == null || context.isRestricted()) {
                Logger2.error("NotificationUtil", "Context is null or restricted");
            } else {
                // "notification" is the value of Context.NOTIFICATION_SERVICE. The same literal is
                // used for every NotificationManager lookup in this class.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                if (notificationManager == null) {
                    Logger2.error("NotificationUtil", "Cannot create NotificationChannel NotificationManager is null");
                    return;
                }
                // Importance 4 is NotificationManager.IMPORTANCE_HIGH, which lets posts peek as
                // heads-up. buildHunNotification posts here, so heads-up notices for themes, new
                // accessories, boot and watch content all share this channel's user settings.
                NotificationChannel notificationChannel = new NotificationChannel("com.samsung.android.mateagent.CHANNEL_ID_HUN", context.getResources().getString(R.string.alerts), 4);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
                // Importance 3 is IMPORTANCE_DEFAULT. notifyForExpiration and
                // postPromoNotification post on this channel.
                NotificationChannel notificationChannel2 = new NotificationChannel("com.samsung.android.mateagent.CHANNEL_ID_NOTI", context.getResources().getString(R.string.content_information), 3);
                notificationChannel2.enableLights(false);
                notificationChannel2.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel2);
                // Importance 2 is IMPORTANCE_LOW, which makes no sound. buildNoSoundNotification
                // and both foreground-service builders target it, so most progress and setup
                // notices land here.
                NotificationChannel notificationChannel3 = new NotificationChannel("com.samsung.android.mateagent.CHANNEL_ID_NO_SOUND", context.getResources().getString(R.string.actions_in_progress), 2);
                notificationChannel3.enableLights(false);
                notificationChannel3.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel3);
                // Importance 1 is IMPORTANCE_MIN, the lowest level that still lists the
                // notification in the shade.
                NotificationChannel notificationChannel4 = new NotificationChannel("com.samsung.android.mateagent.CHANNEL_ID_HIDDEN", context.getResources().getString(R.string.Accessory_quick_setting), 1);
                notificationChannel4.enableLights(false);
                notificationChannel4.enableVibration(false);
                // -1 is Notification.VISIBILITY_SECRET, so nothing from this channel is shown on a
                // secure lock screen.
                notificationChannel4.setLockscreenVisibility(-1);
                notificationManager.createNotificationChannel(notificationChannel4);
            }
        }
    }

    /**
     * Shorthand for notifyType with value 0, for types that take no number. For PROGRESS or
     * THEME_PROGRESS that would post a 0 percent bar.
     */
    public static void notify2(NotificationType notificationType, Context context, AccessoryData accessoryData) {
        notifyType(notificationType, context, accessoryData, 0);
    }

    /**
     * Dispatches on type. value means a percentage for PROGRESS and THEME_PROGRESS and a string
     * resource id for LOADING_WAITING; other types ignore it. A type without a case here posts
     * nothing. Most cases read data's internal state, so data must be non-null for every type
     * except BEFORE_BOOT_COMPLETE and TEST_MODE_ENABLED.
     */
    public static void notifyType(NotificationType type, Context context, AccessoryData data, int value) {
        Logger2.debug("NotificationUtil", "notify() %s", type);
        switch(type) {
            case ABNORMAL_TERMINATE:
                notifyAbnormalTerminate(context, data, type);
                return;
            case FINISH_SETUPWIZARD:
                notifyFinishSetupWizard(context, data, type);
                return;
            case PROGRESS:
                notifyProgress(context, data, value, type);
                return;
            case DOWNLOAD_COMPLETED:
                notifyDownloadCompleted(context, data, type);
                return;
            case RESTORE_PREVIOUS_SCREEN:
                notifyRestorePreviousScreen(context, data, type);
                return;
            case SW_UPDATE_AVAILABLE:
                notifySelfUpdateAvailable(context, data, type);
                return;
            case SW_UPDATE_AVAILABLE_UNKNOWN:
                notifySelfUpdateAvailableUnknown(context, data, type);
                return;
            case SW_UPDATE_COMPLETED:
                notifySelfUpdateSuccess(context, data, type);
                return;
            case SW_UPDATE_FAILED_NO_NETWORK:
                notifySelfUpdateNoNetwork(context, data, type);
                return;
            case SW_UPDATE_FAILED_WRONG_APK:
                notifySelfUpdateWrongFile(context, data, type);
                return;
            case READY_TO_INSTALL_THEMES:
                // Cancels the notification under this serial's base id before posting the new one
                // under the same id. For example, an ongoing download bar is first taken down, so
                // the result is a fresh post rather than an in-place update. The cancel also
                // clears the MatePreference record, and the typed post that follows writes it
                // again.
                cancelNotification(context, InternalState.getSerialNumber(data.internalState).hashCode());
                notifyReadyToInstallThemes(context, data, type);
                return;
            case INSTALL_COMPLETE_APK:
                notifyInstallComplete(context, data, type);
                return;
            // Shares its handler with INSTALL_COMPLETE_APK. Only the type that is passed on
            // differs, and with it the type code recorded in MatePreference.
            case INSTALL_COMPLETE_APKS:
                notifyInstallComplete(context, data, type);
                return;
            case INSTALL_COMPLETE_NO_APK:
                // Unlike the two APK variants, this case first cancels whatever shows under the
                // serial's base id, then posts the completion notice in its place.
                cancelNotification(context, InternalState.getSerialNumber(data.internalState).hashCode());
                notifyInstallCompleteNoApk(context, data, type);
                return;
            // Here value is a string resource id. notifyLoadingWaiting formats it with the
            // provider name as its only argument.
            case LOADING_WAITING:
                notifyLoadingWaiting(context, data, value, type);
                return;
            // THEME_PROGRESS, THEME_INSTALL, THEME_DELETE, DETECTED_NEW_ACC, BEFORE_BOOT_COMPLETE,
            // WATCH_CONTENT_IS_NOT_INSTALLED and TEST_MODE_ENABLED pass no type on to
            // postToNotificationManager. Their posts therefore leave the MatePreference record
            // unchanged.
            case THEME_PROGRESS:
                notifyThemeProgress(context, data, value);
                return;
            case THEME_INSTALL:
                notifyThemeInstall(context, data);
                return;
            case THEME_DELETE:
                notifyThemeDelete(context, data);
                return;
            case DETECTED_NEW_ACC:
                notifyDetectedNewAccessory(context, data);
                return;
            case BEFORE_BOOT_COMPLETE:
                notifyBeforeBoot(context);
                return;
            case WATCH_CONTENT_IS_NOT_INSTALLED:
                notifyWatchContentNotInstalled(context, data);
                return;
            case TEST_MODE_ENABLED:
                notifyTestModeEnabled(context);
                return;
        }
    }

    /**
     * The three theme notices share one id per serial: the serial's hashCode plus 1224411090, with
     * int arithmetic wrapping on overflow. An uninstall notice always takes the heads-up form. A
     * later update or new-theme notice for the same serial replaces it, and the reverse also
     * holds.
     */
    public static void notifyForThemeUninstall2(Context context, String serialNumber, String name, PendingIntent pendingIntent) {
        Logger2.debug("NotificationUtil", "notifyForThemeUninstall()");
        String title = context.getString(R.string.noti_theme_not_supported_title);
        String text = context.getString(R.string.noti_theme_not_supported_desc, new Object[]{name});
        // Example: for serial "A" (hashCode 65) the id is 65 + 1224411090 = 1224411155.
        // removeNotificationForThemeUpdate and isThemeUpdateNotificationShowing rebuild the same
        // sum, so they also match uninstall and new-theme notices.
        postThemeNotification(context, serialNumber.hashCode() + 1224411090, title, text, pendingIntent, true);
    }

    /**
     * When hunNeeded is true, the notice goes on the heads-up channel and is not auto-cancelled.
     * Otherwise it goes on the quiet channel and stays after a tap. name fills the single
     * placeholder of the description string.
     */
    public static void notifyForThemeUpdate2(Context context, String serialNumber, String name, PendingIntent pendingIntent, boolean hunNeeded) {
        Logger2.debug("NotificationUtil", "notifyForThemeUpdate()");
        String title = context.getString(R.string.noti_theme_update_needed_title);
        String text = context.getString(R.string.noti_theme_update_needed_desc, new Object[]{name});
        postThemeNotification(context, serialNumber.hashCode() + 1224411090, title, text, pendingIntent, hunNeeded);
    }

    /**
     * Same id, routing and hunNeeded handling as notifyForThemeUpdate2, with the new-theme title
     * and description.
     */
    public static void notifyForNewTheme2(Context context, String serialNumber, String name, PendingIntent pendingIntent, boolean hunNeeded) {
        Logger2.debug("NotificationUtil", "notifyForNewTheme()");
        String title = context.getString(R.string.noti_new_theme_title);
        String text = context.getString(R.string.noti_new_theme_desc, new Object[]{name});
        postThemeNotification(context, serialNumber.hashCode() + 1224411090, title, text, pendingIntent, hunNeeded);
    }

    /**
     * Heads-up path: autoCancel false, plus a big-text style built from title and text, because
     * buildHunNotification sets no style. Quiet path: buildNoSoundNotification turns auto-cancel
     * on, and it is switched off again here. In both paths the notice stays until it is cancelled
     * by id. No type is passed, so the MatePreference record is not touched.
     */
    private static void postThemeNotification(Context context, int id, String title, String text, PendingIntent pendingIntent, boolean hunNeeded) {
        Notification.Builder builder;
        if (hunNeeded) {
            builder = buildHunNotification(context, title, false, text, pendingIntent, new Notification.Action[0]);
            builder.setStyle((new Notification.BigTextStyle()).setBigContentTitle(title).bigText(text));
        } else {
            builder = buildNoSoundNotification(context, title, text, pendingIntent, new Notification.Action[0]);
            builder.setAutoCancel(false);
        }
        postToNotificationManager(context, builder.build(), id, null, null);
    }

    /**
     * Posts on the default-importance channel under the serial's hashCode plus 1155999439.
     * removeNotificationForExpiration and isExpirationNotificationShowing recompute that id. The
     * title is the database's service name for serviceId, a space, then AccessoryNameUtil's name;
     * when no DatabaseManager is available the first part is empty, so the title begins with a
     * space. leftDaysCount 0 selects the 'today' string for both the collapsed and the expanded
     * text.
     */
    public static void notifyForExpiration(Context context, int serviceId, String serialNumber, String leftDays, int leftDaysCount) {
        Logger2.info("NotificationUtil", "notifyForExpiration");
        DatabaseManager dbManager = DbManagerProvider.getDbManager(context);
        String serviceName = AccessoryNameUtil.getAccessoryName(context, serviceId);
        String accessoryName = dbManager != null ? dbManager.getServiceName(serviceId) : "";
        String title = accessoryName + " " + serviceName;
        String nooti;
        String big;
        if (leftDaysCount == 0) {
            nooti = context.getString(R.string.service_expiration_today);
            big = context.getString(R.string.service_expiration_today);
        } else {
            // Both format strings receive the database name first and leftDays second, with
            // leftDays used as given. The leftDaysCount number is only compared with zero and is
            // never formatted. Example: count 3 with leftDays "3" fills both strings with the name
            // and "3".
            nooti = String.format(context.getResources().getString(R.string.service_expiration_xdays), accessoryName, leftDays);
            big = String.format(context.getString(R.string.service_expiration_xdays_expand), accessoryName, leftDays);
        }

        // "promo" is Notification.CATEGORY_PROMO. Auto-cancel removes the notice when it is
        // tapped, but no content intent is set, so a tap opens nothing.
        postToNotificationManager(context, createBuilder(context, "com.samsung.android.mateagent.CHANNEL_ID_NOTI").setCategory("promo").setContentTitle(title).setContentText(nooti).setSmallIcon(R.drawable.stat_ic_galaxyfriends).setAutoCancel(true).setStyle((new Notification.BigTextStyle()).setBigContentTitle(title).bigText(big)).build(), serialNumber.hashCode() + 1155999439, null, null);
    }

    /**
     * The caller chooses the id, so calls with the same id replace each other. The full text
     * doubles as the expanded big-text body. Posted untyped, so the MatePreference record is not
     * touched.
     */
    public static void postPromoNotification(Context context, int notificationId, String title, String text) {
        postToNotificationManager(context, createBuilder(context, "com.samsung.android.mateagent.CHANNEL_ID_NOTI").setCategory("promo").setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.stat_ic_galaxyfriends).setAutoCancel(true).setStyle((new Notification.BigTextStyle()).setBigContentTitle(title).bigText(text)).build(), notificationId, null, null);
    }

    /**
     * Heads-up and auto-cancelled, with text shown again in an expandable big-text style. The id
     * is the caller's, and the record is left untouched.
     */
    public static void notifyBigText(Context context, int id, String title, String text, PendingIntent pendingIntent) {
        Notification.Builder builder = buildHunNotification(context, title, true, text, pendingIntent, new Notification.Action[0]);
        builder.setStyle((new Notification.BigTextStyle()).bigText(text));
        postToNotificationManager(context, builder.build(), id, null, null);
    }

    /**
     * Removes all five keys that postToNotificationManager writes for typed posts, leaving no
     * partial record.
     */
    private static void clearNotificationPrefs() {
        MatePreference mp = MatePreference.getInstance();
        mp.remove("key_notification_type");
        mp.remove("key_notification_serial_number");
        mp.remove("key_notification_service_id");
        mp.remove("key_notification_service_type");
        mp.remove("key_notification_cp_name");
    }

    /**
     * Clears the stored record on every call, even when id is not the notification that record
     * describes. It then cancels id only if a NotificationManager is available. Cancelling an id
     * that is not showing has no effect on the platform.
     */
    public static void cancelNotification(Context context, int id) {
        Logger2.trace("NotificationUtil", "removeNotification %d", id);
        clearNotificationPrefs();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }

    }

    /**
     * Cancels the base id, the bare serial hashCode. The setup, self-update, install, progress,
     * theme install and delete, and new-accessory notices all use that id, so this removes
     * whichever of them is showing for the serial.
     */
    public static void removeNotification(Context context, String serialNumber) {
        Logger2.trace("NotificationUtil", "removeNotification 0x%s", Logger2.maskForLog(serialNumber));
        cancelNotification(context, serialNumber.hashCode());
    }

    public static void removeNotificationForThemeUpdate(Context context, String serialNumber) {
        Logger2.trace("NotificationUtil", "removeNotificationForThemeUpdate 0x%s", Logger2.maskForLog(serialNumber));
        // Uses the theme offset, so it also removes uninstall and new-theme notices for the
        // serial, because all three share that id.
        cancelNotification(context, serialNumber.hashCode() + 1224411090);
    }

    public static void removeNotificationForExpiration(Context context, String serialNumber) {
        Logger2.trace("NotificationUtil", "removeNotificationForExpiration 0x%s", Logger2.maskForLog(serialNumber));
        // Expiration id: hashCode plus 1155999439. Example: serial "A" gives 65 + 1155999439 =
        // 1155999504.
        cancelNotification(context, serialNumber.hashCode() + 1155999439);
    }

    public static void removeNotificationForWatchContent(Context context, String serialNumber) {
        Logger2.trace("NotificationUtil", "removeNotificationForWatchContentIsNotInstalled 0x%s", Logger2.maskForLog(serialNumber));
        // Subtracts 2116361317, the same offset notifyWatchContentNotInstalled uses. Example:
        // serial "A" gives 65 - 2116361317 = -2116361252. Int wraparound keeps the result defined
        // for any hashCode.
        cancelNotification(context, serialNumber.hashCode() - 2116361317);
    }

    /**
     * Matches by group rather than by id, so it reaches the watch-content notices of every serial
     * at once. Each match goes through cancelNotification, which also clears the MatePreference
     * record.
     */
    private static void removeAllWatchContentNotifications(Context context) {
        Logger2.debug("NotificationUtil", "removeAllWatchContentNotInstalledNotifications()");
        // getActiveNotifications lists only notifications posted by this app, so other apps'
        // notifications in a same-named group are never matched.
        StatusBarNotification[] notifications = ((NotificationManager) context.getSystemService("notification")).getActiveNotifications();
        int count = notifications.length;

        for (int index = 0; index < count; ++index) {
            StatusBarNotification sbn = notifications[index];
            // isNullOrEmpty skips notifications posted without a group, whose getGroup() returns
            // null, before equals is called.
            if (!com.google.common.base.Strings.isNullOrEmpty(sbn.getNotification().getGroup()) && sbn.getNotification().getGroup().equals("NOTIFICATION_GROUP_ID_WATCH_CONTENT_IS_NOT_INSTALLED")) {
                cancelNotification(context, sbn.getId());
            }
        }

    }

    /**
     * A linear scan of this app's active notifications, comparing only the id and ignoring any
     * tag. Returns false when no NotificationManager is available.
     */
    public static boolean isNotificationIdActive(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        if (notificationManager == null) {
            return false;
        } else {
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            int count = activeNotifications.length;

            for (int index = 0; index < count; ++index) {
                StatusBarNotification sbn = activeNotifications[index];
                if (notificationId == sbn.getId()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Checks the base id, the bare serial hashCode, so it is true for any serial-keyed notice that
     * is up, not for one specific type.
     */
    public static boolean isNotificationShowing(Context context, String serialNumber) {
        return isNotificationIdActive(context, serialNumber.hashCode());
    }

    /**
     * True for any of the three theme notices, which share the offset id.
     */
    public static boolean isThemeUpdateNotificationShowing(Context context, String serialNumber) {
        return isNotificationIdActive(context, serialNumber.hashCode() + 1224411090);
    }

    public static boolean isExpirationNotificationShowing(Context context, String serialNumber) {
        return isNotificationIdActive(context, serialNumber.hashCode() + 1155999439);
    }

    public static boolean isWatchContentNotificationShowing(Context context, String serialNumber) {
        return isNotificationIdActive(context, serialNumber.hashCode() - 2116361317);
    }

    /**
     * Posts only when a DatabaseManager exists, the service id is non-zero, and the database
     * reports no active setup wizard for this service and serial; otherwise it does nothing. The
     * tap target and the install action fire the same PendingIntent. The notice replaces whatever
     * shows under the serial's base id.
     */
    private static void notifyAbnormalTerminate(Context context, AccessoryData accessoryData, NotificationType notiType) {
        DatabaseManager dbManager = DbManagerProvider.getDbManager(context);
        if (dbManager != null && InternalState.getServiceId(accessoryData.internalState) != 0) {
            if (!dbManager.isSetupWizardActive(InternalState.getServiceId(accessoryData.internalState), InternalState.getSerialNumber(accessoryData.internalState))) {
                Logger2.trace("NotificationUtil", "notificationForAbnormalTerminate()");
                String title = context.getString(R.string.noti_start_install_title, new Object[]{AccessoryNameUtil.getAccessoryName(context, InternalState.getServiceId(accessoryData.internalState))});
                // Only whether this string is null matters to createActivityPendingIntent. Any
                // non-null value adds the service name and event-id extras, and its own text never
                // goes into the intent.
                PendingIntent pendingIntent = createActivityPendingIntent(context, accessoryData, context.getString(R.string.event_lite_start_exit_btn));
                Notification.Action action = (new Notification.Action.Builder(null, context.getString(R.string.install), pendingIntent)).build();
                Notification.Builder builder = buildNoSoundNotification(context, title, context.getString(R.string.noti_start_install_sub_string), pendingIntent, action);
                postToNotificationManager(context, builder.build(), InternalState.getSerialNumber(accessoryData.internalState).hashCode(), notiType, accessoryData);
            }
        }
    }

    /**
     * Same guard and intent as notifyAbnormalTerminate, except there is no check for a non-zero
     * service id. The body string differs.
     */
    private static void notifyFinishSetupWizard(Context context, AccessoryData accessoryData, NotificationType notiType) {
        DatabaseManager dbManager = DbManagerProvider.getDbManager(context);
        if (dbManager != null) {
            if (!dbManager.isSetupWizardActive(InternalState.getServiceId(accessoryData.internalState), InternalState.getSerialNumber(accessoryData.internalState))) {
                Logger2.trace("NotificationUtil", "notificationForFinishSetupwizard()");
                PendingIntent pendingIntent = createActivityPendingIntent(context, accessoryData, context.getString(R.string.event_lite_start_exit_btn));
                Notification.Action action = (new Notification.Action.Builder(null, context.getString(R.string.install), pendingIntent)).build();
                Notification.Builder builder = buildNoSoundNotification(context, context.getString(R.string.noti_start_install_title, new Object[]{AccessoryNameUtil.getAccessoryName(context, InternalState.getServiceId(accessoryData.internalState))}), context.getString(R.string.noti_ready_to_install_themes_body_ignored_detach), pendingIntent, action);
                postToNotificationManager(context, builder.build(), InternalState.getSerialNumber(accessoryData.internalState).hashCode(), notiType, accessoryData);
            }
        }
    }

    /**
     * Shared shape for the self-update notices: quiet channel, one OK action that fires the tap
     * intent, and an id taken from notificationId's hashCode. The post is typed, so the record is
     * written.
     */
    private static void postActionNotification(Context context, AccessoryData accessoryData, String title, String text, String notificationId, NotificationType notiType) {
        PendingIntent pendingIntent = createActivityPendingIntent(context, accessoryData, (String) null);
        Notification.Action action = (new Notification.Action.Builder((Icon) null, context.getString(R.string.ok), pendingIntent)).build();
        Notification.Builder builder = buildNoSoundNotification(context, title, text, pendingIntent, action);
        postToNotificationManager(context, builder.build(), notificationId.hashCode(), notiType, accessoryData);
    }

    private static void notifySelfUpdateAvailable(Context context, AccessoryData accessoryData, NotificationType notiType) {
        Logger2.trace("NotificationUtil", "notificationForSelfUpdateAvailable()");
        // The id comes from the accessory's serial, so this notice replaces any other serial-keyed
        // notice for that accessory.
        postActionNotification(context, accessoryData, context.getString(R.string.setupwizard_sw_update_hun_available_title), context.getString(R.string.setupwizard_splash_version_download_desc, new Object[]{mAppLabel}), InternalState.getSerialNumber(accessoryData.internalState), notiType);
    }

    private static void notifySelfUpdateAvailableUnknown(Context context, AccessoryData accessoryData, NotificationType notiType) {
        Logger2.trace("NotificationUtil", "notificationForSelfUpdateAvailableUnknown()");
        // Reads the label fresh from context instead of using mAppLabel. The fixed string
        // ___INVALID__SERIAL__NUMBER__ is hashed for the id, so this notice has one slot whatever
        // the accessory's serial. The tap intent and the stored record still come from
        // accessoryData.
        String appName = AppNameUtil.getAppLabel(context);
        postActionNotification(context, accessoryData, context.getString(R.string.setupwizard_sw_update_hun_available_unknown_title, new Object[]{appName}), context.getString(R.string.setupwizard_sw_update_hun_available_unknown_desc, new Object[]{appName}), "___INVALID__SERIAL__NUMBER__", notiType);
    }

    /**
     * No action buttons; only a tap opens the target activity.
     */
    private static void notifySelfUpdateSuccess(Context context, AccessoryData accessoryData, NotificationType notiType) {
        Logger2.trace("NotificationUtil", "notificationForSelfUpdateSuccess()");
        PendingIntent pi = createActivityPendingIntent(context, accessoryData, (String) null);
        Notification.Builder builder = buildNoSoundNotification(context, context.getString(R.string.setupwizard_sw_update_hun_complete_title), context.getString(R.string.setupwizard_sw_update_hun_complete_desc, new Object[]{mAppLabel}), pi, new Notification.Action[0]);
        postToNotificationManager(context, builder.build(), InternalState.getSerialNumber(accessoryData.internalState).hashCode(), notiType, accessoryData);
    }

    /**
     * The Retry button fires the same PendingIntent as a tap on the body.
     */
    private static void notifySelfUpdateNoNetwork(Context context, AccessoryData accessoryData, NotificationType notiType) {
        Logger2.trace("NotificationUtil", "notificationForSelfUpdateNoNetwork()");
        PendingIntent pendingIntent = createActivityPendingIntent(context, accessoryData, (String) null);
        Notification.Action action = (new Notification.Action.Builder((Icon) null, context.getString(R.string.retry), pendingIntent)).build();
        Notification.Builder builder = buildNoSoundNotification(context, context.getString(R.string.setupwizard_sw_update_failed), context.getString(R.string.setupwizard_sw_update_failed_no_network), pendingIntent, action);
        postToNotificationManager(context, builder.build(), InternalState.getSerialNumber(accessoryData.internalState).hashCode(), notiType, accessoryData);
    }

    private static void notifySelfUpdateWrongFile(Context context, AccessoryData accessoryData, NotificationType notiType) {
        Logger2.trace("NotificationUtil", "notificationForSelfUpdateWrongFile()");
        PendingIntent pendingIntent = createActivityPendingIntent(context, accessoryData, (String) null);
        Notification.Builder builder = buildNoSoundNotification(context, context.getString(R.string.setupwizard_sw_update_failed), context.getString(R.string.setupwizard_sw_update_failed_wrong_apk), pendingIntent, new Notification.Action[0]);
        postToNotificationManager(context, builder.build(), InternalState.getSerialNumber(accessoryData.internalState).hashCode(), notiType, accessoryData);
    }

    /**
     * Title and text passed to the builder are null, so only the big-text style set below supplies
     * content. That style replaces the empty one buildNoSoundNotification set. The Close action
     * fires the same tap intent.
     */
    private static void notifyRestorePreviousScreen(Context context, AccessoryData accessoryData, NotificationType notiType) {
        Logger2.trace("NotificationUtil", "notificationForRestorePreviousScreen()");
        PendingIntent pendingIntent = createActivityPendingIntent(context, accessoryData, (String) null);
        Notification.Builder builder = buildNoSoundNotification(context, (String) null, (String) null, pendingIntent, (new Notification.Action.Builder((Icon) null, context.getString(R.string.close), pendingIntent)).build());
        // The seconds figure is fixed: the body argument is "30" joined directly to the
        // R.string.second text, with no space added here.
        builder.setStyle((new Notification.BigTextStyle()).setBigContentTitle(context.getString(R.string.noti_restore_previous_layout)).bigText(context.getString(R.string.noti_restore_previous_layout_body, new Object[]{"30" + context.getString(R.string.second)})));
        postToNotificationManager(context, builder.build(), InternalState.getSerialNumber(accessoryData.internalState).hashCode(), notiType, accessoryData);
    }

    /**
     * stringId must be a string resource that takes the provider name as its first argument; it
     * comes from notifyType's value.
     */
    private static void notifyLoadingWaiting(Context context, AccessoryData accessoryData, int stringId, NotificationType notiType) {
        Logger2.trace("NotificationUtil", "notificationForLoadingWaiting() ");
        PendingIntent pendingIntent = createActivityPendingIntent(context, accessoryData, (String) null);
        Notification.Builder builder = buildNoSoundNotification(context, context.getString(R.string.noti_download_install_title), context.getString(stringId, new Object[]{InternalState.getProviderName(accessoryData.internalState)}), pendingIntent, new Notification.Action[0]);
        postToNotificationManager(context, builder.build(), InternalState.getSerialNumber(accessoryData.internalState).hashCode(), notiType, accessoryData);
    }

    /**
     * Throttled per id: an update is dropped unless 300 ms have passed since the last posted one
     * for the id, or progress is exactly 100. Example: 10 at t=0 posts; 20 at t=200 is skipped; 30
     * at t=300 posts; 100 at t=350 posts. The first update for an id builds an ongoing builder
     * with the tap intent and stores it. Later updates change only the progress and sub text on
     * that same builder.
     */
    private static void notifyProgress(Context context, AccessoryData accessoryData, int progressPercentage, NotificationType notiType) {
        Logger2.trace("NotificationUtil", "notificationForProgress() " + progressPercentage);
        int notificationId = InternalState.getSerialNumber(accessoryData.internalState).hashCode();
        if (!shouldPostNow(notificationId, progressPercentage == 100)) {
            Logger2.trace("NotificationUtil", "[Skip]");
        } else {
            // shouldPostNow has just stored a time. Removing it means the next transfer for this
            // serial starts with no throttle.
            if (progressPercentage == 100) {
                clearThrottle(notificationId);
            }

            SparseArray<Notification.Builder> builders = progressBuilders;
            Notification.Builder builder = builders.get(notificationId);
            if (builder == null) {
                PendingIntent pendingIntent = createActivityPendingIntent(context, accessoryData, (String) null);
                builder = buildNoSoundNotification(context, context.getString(R.string.noti_download_install_title), (String) null, pendingIntent, new Notification.Action[0]);
                // Max 100 makes the value a percentage, also shown as sub text such as "42%".
                // Ongoing keeps the bar from being swiped away.
                builder.setOngoing(true).setProgress(100, progressPercentage, false).setSubText(String.valueOf(progressPercentage) + "%");
                builders.put(notificationId, builder);
            } else {
                builder.setProgress(100, progressPercentage, false).setSubText(String.valueOf(progressPercentage) + "%");
                // Dropping the builder at 100 makes the next transfer for this serial build a
                // fresh one, with a new tap intent.
                if (progressPercentage == 100) {
                    builders.remove(notificationId);
                }
            }

            // Built from the stored builder each time under the same id, so each frame replaces
            // the previous one. The post is typed, so every posted frame rewrites the record.
            postToNotificationManager(context, builder.build(), notificationId, notiType, accessoryData);
        }
    }

    /**
     * Same throttle and 100-percent reset as notifyProgress, but it builds a new builder on each
     * post and sets no tap intent. It shares the serial's base id with the other serial-keyed
     * notices. Posted untyped.
     */
    private static void notifyThemeProgress(Context context, AccessoryData accessoryData, int progressPercentage) {
        Logger2.trace("NotificationUtil", "notificationForThemeProgress() " + progressPercentage);
        int notificationId = InternalState.getSerialNumber(accessoryData.internalState).hashCode();
        if (!shouldPostNow(notificationId, progressPercentage == 100)) {
            Logger2.trace("NotificationUtil", "[Skip]");
        } else {
            if (progressPercentage == 100) {
                clearThrottle(notificationId);
            }

            Notification.Builder builder = buildNoSoundNotification(context, context.getString(R.string.settings_apply_downloading_theme_noti, new Object[]{InternalState.getProviderName(accessoryData.internalState)}), (String) null, (PendingIntent) null, new Notification.Action[0]);
            builder.setOngoing(true).setProgress(100, progressPercentage, false).setSubText(String.valueOf(progressPercentage) + "%");
            postToNotificationManager(context, builder.build(), notificationId, null, null);
        }
    }

    /**
     * Replaces whatever shows under the serial's base id, for example a theme progress bar, with a
     * quiet notice that has no tap intent. It is not ongoing, so the user can dismiss it.
     */
    private static void notifyThemeInstall(Context context, AccessoryData accessoryData) {
        Logger2.trace("NotificationUtil", "notificationForThemeInstall() ");
        int hashCode = InternalState.getSerialNumber(accessoryData.internalState).hashCode();
        Notification.Builder nnb = buildNoSoundNotification(context, context.getString(R.string.settings_apply_preparing_theme_noti, new Object[]{InternalState.getProviderName(accessoryData.internalState)}), (String) null, (PendingIntent) null, new Notification.Action[0]);
        postToNotificationManager(context, nnb.build(), hashCode, null, null);
    }

    /**
     * Same shape and id as notifyThemeInstall, with the deleting text.
     */
    private static void notifyThemeDelete(Context context, AccessoryData accessoryData) {
        Logger2.trace("NotificationUtil", "notificationForThemeDelete() ");
        int hashCode = InternalState.getSerialNumber(accessoryData.internalState).hashCode();
        Notification.Builder nnb = buildNoSoundNotification(context, context.getString(R.string.settings_apply_deleting_theme_noti, new Object[]{InternalState.getProviderName(accessoryData.internalState)}), (String) null, (PendingIntent) null, new Notification.Action[0]);
        postToNotificationManager(context, nnb.build(), hashCode, null, null);
    }

    /**
     * The OK action carries the app's status icon and fires the same tap intent as the body.
     */
    private static void notifyDownloadCompleted(Context context, AccessoryData accessoryData, NotificationType notiType) {
        Logger2.trace("NotificationUtil", "notificationForDownloadCompleted()");
        PendingIntent ci = createActivityPendingIntent(context, accessoryData, (String) null);
        Notification.Action ca = (new Notification.Action.Builder(Icon.createWithResource(context, R.drawable.stat_ic_galaxyfriends), context.getString(R.string.ok), ci)).build();
        Notification.Builder builder = buildNoSoundNotification(context, context.getString(R.string.noti_download_install_title), context.getString(R.string.noti_download_complete_title), ci, ca);
        postToNotificationManager(context, builder.build(), InternalState.getSerialNumber(accessoryData.internalState).hashCode(), notiType, accessoryData);
    }

    /**
     * Handles both APK types. The body formats the provider name from the accessory's state.
     */
    private static void notifyInstallComplete(Context context, AccessoryData accessoryData, NotificationType notiType) {
        Logger2.trace("NotificationUtil", "notificationForInstallComplete()");
        PendingIntent ci = createActivityPendingIntent(context, accessoryData, (String) null);
        Notification.Builder builder = buildNoSoundNotification(context, context.getString(R.string.noti_install_complete_title), context.getString(R.string.noti_install_complete_no_theme_body, new Object[]{InternalState.getProviderName(accessoryData.internalState)}), ci, new Notification.Action[0]);
        postToNotificationManager(context, builder.build(), InternalState.getSerialNumber(accessoryData.internalState).hashCode(), notiType, accessoryData);
    }

    private static void notifyInstallCompleteNoApk(Context context, AccessoryData accessoryData, NotificationType notiType) {
        Logger2.trace("NotificationUtil", "notificationForInstallCompleteNoApk()");
        PendingIntent ci = createActivityPendingIntent(context, accessoryData, (String) null);
        Notification.Builder builder = buildNoSoundNotification(context, context.getString(R.string.noti_install_complete_title), context.getString(R.string.noti_install_complete_no_theme_body, new Object[]{InternalState.getProviderName(accessoryData.internalState)}), ci, new Notification.Action[0]);
        postToNotificationManager(context, builder.build(), InternalState.getSerialNumber(accessoryData.internalState).hashCode(), notiType, accessoryData);
    }

    /**
     * The OK action and the body tap both open the target activity. notifyType cancels the old
     * notice under this id first.
     */
    private static void notifyReadyToInstallThemes(Context context, AccessoryData accessoryData, NotificationType notiType) {
        Logger2.trace("NotificationUtil", "notificationForReadyToInstallThemes()");
        PendingIntent ci = createActivityPendingIntent(context, accessoryData, (String) null);
        Notification.Action ca = (new Notification.Action.Builder(Icon.createWithResource(context, R.drawable.stat_ic_galaxyfriends), context.getString(R.string.ok), ci)).build();
        Notification.Builder builder = buildNoSoundNotification(context, context.getString(R.string.noti_install_themes_title), context.getString(R.string.noti_ready_to_install_themes_body, new Object[]{InternalState.getProviderName(accessoryData.internalState)}), ci, ca);
        postToNotificationManager(context, builder.build(), InternalState.getSerialNumber(accessoryData.internalState).hashCode(), notiType, accessoryData);
    }

    /**
     * Heads-up and ongoing, with no tap intent. buildHunNotification adds no actions, so there are
     * no buttons either. It stays until it is cancelled under the serial's base id, for example by
     * removeNotification. Posted untyped.
     */
    private static void notifyDetectedNewAccessory(Context context, AccessoryData accessoryData) {
        Logger2.trace("NotificationUtil", "notificationForDetectNewAcc() ");
        Notification.Builder builder = buildHunNotification(context, context.getString(R.string.noti_detected_new_acc_title, new Object[]{AccessoryNameUtil.getAccessoryName(context, InternalState.getServiceId(accessoryData.internalState))}), true, context.getString(R.string.noti_detected_new_acc_desc), (PendingIntent) null, null);
        builder.setStyle((new Notification.BigTextStyle()).setBigContentTitle(context.getString(R.string.noti_detected_new_acc_title, new Object[]{AccessoryNameUtil.getAccessoryName(context, InternalState.getServiceId(accessoryData.internalState))})).bigText(context.getString(R.string.noti_detected_new_acc_desc))).setOngoing(true);
        postToNotificationManager(context, builder.build(), InternalState.getSerialNumber(accessoryData.internalState).hashCode(), null, null);
    }

    /**
     * Uses the fixed id -2112301195, which is not tied to any serial, so repeated calls keep a
     * single notice.
     */
    private static void notifyBeforeBoot(Context context) {
        Logger2.trace("NotificationUtil", "notificationForBooting()");
        Notification.Builder builder = buildHunNotification(context, context.getString(R.string.noti_before_boot_complete_title), true, context.getString(R.string.noti_before_boot_complete_desc), (PendingIntent) null, null);
        builder.setStyle((new Notification.BigTextStyle()).setBigContentTitle(context.getString(R.string.noti_before_boot_complete_title)).bigText(context.getString(R.string.noti_before_boot_complete_desc)));
        postToNotificationManager(context, builder.build(), -2112301195, null, null);
    }

    /**
     * Opens the service-information screen for the given service over a built back stack of
     * settings main and accessory list. The non-Legacy activities are used on API 28 and up.
     * Before posting, it removes every other watch-content notice, so at most one serial's notice
     * is in the group.
     */
    private static void notifyWatchContentNotInstalled(Context context, AccessoryData accessoryData) {
        Logger2.trace("NotificationUtil", "notificationForWatchContentIsNotInstalled()");
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The target is named by class-name string in a ComponentName, so renaming that
            // activity class will not cause a compile error here.
            intent.setComponent(new ComponentName("com.samsung.android.mateagent", "com.samsung.android.mateagent.setting.serviceinformation.ServiceInformationActivity"));
        } else {
            intent.setComponent(new ComponentName("com.samsung.android.mateagent", "com.samsung.android.mateagent.setting.serviceinformation.ServiceInformationLegacyActivity"));
        }

        // Keep the flags in sync with the launch mode of the target activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // These three extras are what the service-information screen receives. They come from the
        // accessory's state, not from notifyType's value.
        intent.putExtra("serviceId", InternalState.getServiceId(accessoryData.internalState));
        intent.putExtra("serialNumber", InternalState.getSerialNumber(accessoryData.internalState));
        intent.putExtra("serviceName", InternalState.getServiceName(accessoryData.internalState));
        // Back stack: settings main -> accessory list -> service information
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addParentStack adds any parent activities declared for the main settings activity ahead
        // of the explicit intents. EXCLUDE_FROM_RECENTS keeps each stack entry out of the recents
        // list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            stackBuilder.addParentStack(SettingMainActivity.class);
            stackBuilder.addNextIntent((new Intent(context, SettingMainActivity.class)).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            stackBuilder.addNextIntent((new Intent(context, AccessoryListActivity.class)).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        } else {
            stackBuilder.addParentStack(SettingMainLegacyActivity.class);
            stackBuilder.addNextIntent((new Intent(context, SettingMainLegacyActivity.class)).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            stackBuilder.addNextIntent((new Intent(context, AccessoryListLegacyActivity.class)).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        }

        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
        // stack. That matches the clearing of older group notices just below. FLAG_IMMUTABLE fixes
        // the extras so no sender can change them.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // autoCancel is false, so tapping opens the screen but leaves the notice up until it is
        // replaced or removed.
        Notification.Builder builder = buildHunNotification(context, context.getString(R.string.notification_title_for_cannot_install_watch_content), false, context.getString(R.string.notification_description_tap_here_to_try_again), pendingIntent, null);
        builder.setGroup("NOTIFICATION_GROUP_ID_WATCH_CONTENT_IS_NOT_INSTALLED");
        // Runs before the post, so the new notice is not removed with the others.
        // cancelNotification clears the MatePreference record along the way.
        removeAllWatchContentNotifications(context);
        // Serial hashCode minus 2116361317, the id that removeNotificationForWatchContent and
        // isWatchContentNotificationShowing recompute.
        postToNotificationManager(context, builder.build(), InternalState.getSerialNumber(accessoryData.internalState).hashCode() - 2116361317, null, null);
    }

    /**
     * Ongoing and not auto-cancelled under the fixed id 10000, so it stays until cancelled by that
     * id. A tap reopens TestMainActivity, and SINGLE_TOP reuses an instance already on top of the
     * task.
     */
    private static void notifyTestModeEnabled(Context context) {
        Logger2.trace("NotificationUtil", "notificationForTestModeEnable()");
        Intent intent = new Intent(context, TestMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and this component and
        // refreshes its extras on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        Notification.Builder builder = buildNoSoundNotification(context, context.getString(R.string.content_test_mode_enable_notification_title), context.getString(R.string.content_test_mode_enable_notification_description), pendingIntent, null);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        postToNotificationManager(context, builder.build(), 10000, null, null);
    }

    /**
     * Base for quiet notices: low-importance channel, category "progress" (CATEGORY_PROGRESS),
     * auto-cancel on. The big-text style is built from title and text before the null checks, so
     * it exists even when both are null. Title, text and tap intent are applied only when
     * non-null. A null actions array and null entries are skipped, so callers may pass null or an
     * empty array for no buttons.
     */
    private static Notification.Builder buildNoSoundNotification(Context context, String title, String text, PendingIntent pendingIntent, Notification.Action... actions) {
        Logger2.debug("NotificationUtil", "getNoSoundNotification()");
        Notification.Builder builder = createBuilder(context, "com.samsung.android.mateagent.CHANNEL_ID_NO_SOUND").setCategory("progress").setSmallIcon(R.drawable.stat_ic_galaxyfriends).setAutoCancel(true).setStyle((new Notification.BigTextStyle()).setBigContentTitle(title).bigText(text));
        if (title != null) {
            builder.setContentTitle(title);
        }

        if (text != null) {
            builder.setContentText(text);
        }

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        if (actions != null) {
            Notification.Action[] actionArray = actions;
            int count = actions.length;

            for (int index = 0; index < count; ++index) {
                Notification.Action action = actionArray[index];
                if (action != null) {
                    builder.addAction(action);
                }
            }
        }

        return builder;
    }

    /**
     * Returns a built notification without posting it; the caller picks the id and how it is
     * shown. Ongoing on the quiet channel, with fixed update title and description.
     */
    public static Notification buildUpdateForegroundServiceNotification(Context context) {
        Logger2.trace("NotificationUtil", "getUpdateForegroundServiceNotification()");
        return createBuilder(context, "com.samsung.android.mateagent.CHANNEL_ID_NO_SOUND").setSmallIcon(R.drawable.stat_ic_galaxyfriends).setOngoing(true).setCategory("progress").setAutoCancel(true).setContentTitle(context.getString(R.string.noti_update_title)).setContentText(context.getString(R.string.noti_update_desc)).build();
    }

    /**
     * title becomes the content text; no content title is set. Returned without posting.
     */
    public static Notification buildForegroundServiceNotification(Context context, String title) {
        Logger2.trace("NotificationUtil", "getForegroundServiceNotification()");
        return createBuilder(context, "com.samsung.android.mateagent.CHANNEL_ID_NO_SOUND").setSmallIcon(R.drawable.stat_ic_galaxyfriends).setAutoCancel(true).setContentText(title).build();
    }

    /**
     * Heads-up base: the high-importance channel on API 26 and up. Below that, where there are no
     * channels, priority 1 (PRIORITY_HIGH) plus a vibration pattern. The actions argument is not
     * read, so callers needing buttons must add them to the returned builder. No style is set,
     * which is why several callers add a big-text style themselves.
     */
    public static Notification.Builder buildHunNotification(Context context, String title, Boolean autoCancel, String text, PendingIntent pendingIntent, Notification.Action... actions) {
        Logger2.trace("NotificationUtil", "getHunNotification()");
        Notification.Builder builder = createBuilder(context, "com.samsung.android.mateagent.CHANNEL_ID_HUN").setCategory("promo").setSmallIcon(R.drawable.stat_ic_galaxyfriends).setAutoCancel(autoCancel);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(1).setVibrate(new long[]{1000L});
        }

        if (title != null) {
            builder.setContentTitle(title);
        }

        if (text != null) {
            builder.setContentText(text);
        }

        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        return builder;
    }

    private static PendingIntent createActivityPendingIntent(Context context, AccessoryData accessoryData, String serviceName) {
        // The target activity class comes from the accessory's state, so the same method opens
        // different screens for different accessories.
        Class activityClass = InternalState.getTargetClass(accessoryData.internalState);
        int svcType = accessoryData.getServiceType();
        int serviceId = InternalState.getServiceId(accessoryData.internalState);
        String serialNumber = InternalState.getSerialNumber(accessoryData.internalState);
        Logger2.trace("NotificationUtil", "getPendingIntentForActivity() %d 0x%x 0x%s", svcType, Logger2.maskIdForLog(serviceId), Logger2.maskForLog(serialNumber));
        Bundle b = new Bundle();
        // The AccessoryData that goes into the bundle is this new one, whose state is set to 0
        // before it is parceled.
        AccessoryData accData = new AccessoryData(accessoryData);
        InternalState.setState(accData.internalState, 0);
        b.putParcelable("accessoryData", accData);
        // Gives the bundle AccessoryData's class loader, which it needs to rebuild the parceled
        // AccessoryData when read.
        b.setClassLoader(AccessoryData.class.getClassLoader());
        SplashInfo splashInfo = InternalState.getSetupState(accessoryData.internalState);
        // Splash extras are added only when the setup state and both splash values are present;
        // one without the other adds neither.
        if (splashInfo != null && splashInfo.getSplashImagePath() != null && splashInfo.getSplashBackgroundColor() != null) {
            b.putString("splashImagePath", splashInfo.getSplashImagePath());
            b.putString("splashColor", splashInfo.getSplashBackgroundColor());
        }

        Intent intent = (new Intent(context, activityClass)).putExtra("accessoryDataBundle", b);
        // If the target activity is already in the task, CLEAR_TOP removes the activities above
        // it. SINGLE_TOP then delivers the intent to the existing instance instead of recreating
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // serviceName acts only as a switch. When it is non-null, the service name read from the
        // state, not this argument, is added along with an event-id string.
        if (serviceName != null) {
            intent.putExtra("service_name", InternalState.getServiceName(accessoryData.internalState));
            intent.putExtra("notification_util_event_id", context.getString(R.string.event_notifications_accessory_will_be_installed_install_btn));
        }

        // The request code is the service id, and extras are not part of PendingIntent matching.
        // Two notices for the same target class and service id therefore share one PendingIntent,
        // and FLAG_UPDATE_CURRENT lets the latest extras win, even across serials. FLAG_MUTABLE
        // allows the extras to be filled in on send.
        return PendingIntent.getActivity(context, serviceId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static Notification.Builder createBuilder(Context ctx, String channel) {
        // Below API 26 the channel argument is dropped, because the one-argument constructor
        // predates channels.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? new Notification.Builder(ctx) : new Notification.Builder(ctx, channel);
    }

    /**
     * Records the type code, serial, service id, service type and provider name only when both
     * type and accessoryData are non-null; untyped posts keep any earlier record. The record is
     * written even when no NotificationManager is available, in which case the post itself is
     * skipped without an error.
     */
    private static void postToNotificationManager(Context context, Notification notification, int id, NotificationType notificationType, AccessoryData accessoryData) {
        if (notificationType != null && accessoryData != null) {
            MatePreference mp = MatePreference.getInstance();
            mp.putString("key_notification_type", notificationType.mCode);
            mp.putString("key_notification_serial_number", InternalState.getSerialNumber(accessoryData.internalState));
            mp.putInt("key_notification_service_id", InternalState.getServiceId(accessoryData.internalState));
            mp.putInt("key_notification_service_type", accessoryData.getServiceType());
            mp.putString("key_notification_cp_name", InternalState.getProviderName(accessoryData.internalState));
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        if (notificationManager != null) {
            // notify with an id that is already showing updates that notification in place rather
            // than adding a second one.
            notificationManager.notify(id, notification);
        }

    }

    // Allows an update when none was posted yet, the throttle window has passed, or it is forced
    private static boolean shouldPostNow(int notificationId, boolean immediately) {
        // Stores the current time whenever it returns true, forced posts included, so the 300 ms
        // window restarts from each post.
        if (!lastPostTimes.containsKey(notificationId) || isThrottleWindowPassed(getElapsedSinceLastPost(notificationId)) || immediately) {
            lastPostTimes.put(notificationId, System.currentTimeMillis());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removing a missing key is a no-op, so the containsKey check only avoids an extra call. After
     * this, the id has no entry and its next update posts at once.
     */
    private static void clearThrottle(int notificationId) {
        if (lastPostTimes.containsKey(notificationId)) {
            lastPostTimes.remove(notificationId);
        }
    }

    private static long getElapsedSinceLastPost(int notificationId) {
        // Returns -1 when the id has no entry. shouldPostNow tests containsKey first, so it never
        // passes -1 to isThrottleWindowPassed.
        return !lastPostTimes.containsKey(notificationId) ? -1L : System.currentTimeMillis() - (Long) lastPostTimes.get(notificationId);
    }

    /**
     * The window is 300 ms, and exactly 300 counts as passed. Example: with the last post at 1000
     * ms, a call at 1299 gives 299 and is throttled, while a call at 1300 gives 300 and posts.
     */
    private static boolean isThrottleWindowPassed(long durationMillis) {
        return durationMillis >= 300L;
    }
}
