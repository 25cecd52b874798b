/*
 * Keeps one QuickSettings per attached accessory, keyed by serial number, and decides which of
 * their notifications are on screen. showAll() reads the attached accessories from the database. A
 * lone accessory is shown; with several, only the one matching the activated accessory is shown
 * and the others are cancelled. hideQuickSettings() drops one entry, hideAll() cancels every entry
 * and the shared summary but keeps the entries, and refreshNotification() discards them and
 * rebuilds. The single instance registers with MediatorHub on creation, so a completed recovery
 * can trigger that rebuild.
 */
package com.samsung.android.mateagent.setting.quicksettings;

import android.app.NotificationManager;
import android.content.Context;

import com.samsung.android.appinstall.WindowManagerGlobalHelper;
import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.RecoverMediator;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class QuickSettingsManager implements RecoverMediator {

    private static QuickSettingsManager instance;
    /**
     * Entries outlive hideAll(), which only cancels their notifications. They leave the map
     * through hideQuickSettings() or refreshNotification().
     */
    private final Map<String, QuickSettings> settingsMap;
    private DatabaseManager mDbManager;
    private Logger mLogUtil;
    private MediatorHub mMediator;
    private boolean newVersionAvailable;

    private QuickSettingsManager() {
        newVersionAvailable = false;
        settingsMap = new HashMap<>();
        mLogUtil = new Logger();
        Logger.d("QuickSettingsManager", "QuickSettingsManager()");
        // The field is still null during construction, and getInstance() builds only one instance,
        // so the manager registers once.
        if (mMediator == null) {
            mMediator = MediatorHub.InstanceHolder.getInstance();
            mMediator.register(this);
        }
    }

    /**
     * Synchronized so that two first callers cannot build and register two managers.
     */
    public static synchronized QuickSettingsManager getInstance() {
        if (instance == null) {
            instance = new QuickSettingsManager();
        }
        return instance;
    }

    /**
     * Tries the database twice. If both attempts fail, nothing is shown and mDbManager stays null,
     * which showAll() retries later.
     */
    public final void init() {
        mDbManager = DbManagerProvider.getDbManager(AppContextHolder.getContext());
        if (mDbManager == null) {
            Logger.e("QuickSettingsManager","Db Helper is null. retry init quick setting!");

            mDbManager = DbManagerProvider.getDbManager(AppContextHolder.getContext());

            if(mDbManager == null) {
                Logger.f("QuickSettingsManager","Db Helper is null. fail to init quick setting!");
                return;
            }
        }

        showAll();
    }

    /**
     * Returns without touching any notification in safe mode, when the panel preference is off,
     * when no database is reachable, or when nothing is attached. In those cases earlier
     * notifications stay as they were.
     */
    public final synchronized void showAll() {
        if (WindowManagerGlobalHelper.isSafeMode()) {
            Logger.d("QuickSettingsManager", "showQuickSettings isSafeModeEnabled true");
            return;
        }

        if (!SettingPreferenceUtil.isShowNotificationPanel()) {
            Logger.e("QuickSettingsManager","showQuickSettings preference has disabled");
            return;
        }

        if (mDbManager == null) {
            Logger.e("QuickSettingsManager", "Db Helper is null. retry get db helper instance in showQuickSettings");

            mDbManager = DbManagerProvider.getDbManager(AppContextHolder.getContext());
            if(mDbManager == null) {
                Logger.f("QuickSettingsManager", "Db Helper is null. fail to get db instance. finish showQuickSettings");
                return;
            }
        }

        List<AccessoryColumns> attachedAccList = mDbManager.getAttachedAccessoryInfos(true);

        Logger.d("QuickSettingsManager", "showAndAttachCheck() attachedAccList size %d", attachedAccList.size());
        if (attachedAccList.isEmpty()) {
            Logger.e("QuickSettingsManager", "attachedAccList is empty!");
            return;
        }

        // With one accessory, every tracked notification is cancelled first, including entries for
        // accessories no longer attached. This one is then reposted without checking the activated
        // accessory.
        if (attachedAccList.size() == 1) {
            AccessoryColumns accColumn = attachedAccList.get(0);

            Logger.d("QuickSettingsManager", "Only one accessory attached");
            AccessoryData accData = new AccessoryData.AccessoryDataBuilder()
                .setServiceId(accColumn.mServiceId)
                .setSerialNumber(accColumn.mSerialNumber)
                .build();

            String serialNumber = AccessoryData.InternalState.getSerialNumber(accData.internalState);
            hideAll();

            QuickSettings settings;
            if (!settingsMap.containsKey(serialNumber)) {
                Logger.d("QuickSettingsManager", "showQuickSettings OK");

                settings = new QuickSettings(AppContextHolder.getContext(), accData);
                settingsMap.put(serialNumber, settings);
            } else {
                settings = settingsMap.get(serialNumber);
            }

            settings.show();
            return;
        }

        // Example: with S1 and S2 attached and S2 activated, S1's entry is cancelled and S2's
        // reposted. With no activated accessory, hideAll() runs on each pass.
        for (AccessoryColumns accColumn : attachedAccList) {
            Logger.d("QuickSettingsManager", "showAndAttachCheck() show");
            AccessoryData accData = new AccessoryData.AccessoryDataBuilder()
                .setServiceId(accColumn.mServiceId)
                .setSerialNumber(accColumn.mSerialNumber)
                .build();

            if (accData == null) {
                Logger.e("QuickSettingsManager", "showQuickSettings, accessoryData is invalid");
                continue;
            }
            String serialNumber = AccessoryData.InternalState.getSerialNumber(accData.internalState);

            Logger.d("QuickSettingsManager", " - serial number %s", Logger2.mask(serialNumber));
            Logger.d("QuickSettingsManager", " - container present %s", settingsMap.containsKey(serialNumber));
            Logger.d("QuickSettingsManager", " - container size %d", settingsMap.size());

            QuickSettings accessorySetting;
            if (!settingsMap.containsKey(serialNumber)) {
                Logger.d("QuickSettingsManager", "showQuickSettings OK");
                accessorySetting = new QuickSettings(AppContextHolder.getContext(), accData);
                settingsMap.put(serialNumber, accessorySetting);
            } else {
                accessorySetting = settingsMap.get(serialNumber);
            }

            AccessoryData activatedAcc = ActivationPolicy.getActivatedAccessory2();

            if (activatedAcc != null) {
                if (accessorySetting != null) {
                    // Serials are compared ignoring case.
                    if (AccessoryData.InternalState.getSerialNumber(activatedAcc.internalState).equalsIgnoreCase(serialNumber)) {
                        accessorySetting.show();
                    } else {
                        accessorySetting.remove();
                    }
                }
            } else {
                hideAll();
            }

            // Runs once per attached accessory. Each run reloads every tracked entry's name and
            // reposts those that changed.
            updateServiceNames();
        }
    }

    /**
     * A tracked accessory loses both its notification and its map entry, and the summary is
     * cancelled once the map is empty. For an untracked accessory, the remaining entries' names
     * are reloaded if the panel is enabled. A null argument is logged and ignored.
     */
    public final void hideQuickSettings(AccessoryData accessoryData) {
        if (accessoryData == null) {
            Logger.e("QuickSettingsManager", "hideQuickSettings, accessoryData is invalid");
            return;
        }

        String serialNumber = AccessoryData.InternalState.getSerialNumber(accessoryData.internalState);

        Logger.d("QuickSettingsManager", "hideQuickSettings");
        Logger.d("QuickSettingsManager", " - serial number %s", Logger2.mask(serialNumber));
        Logger.d("QuickSettingsManager", " - container present %s", settingsMap.containsKey(serialNumber));
        Logger.d("QuickSettingsManager", " - container size %d", settingsMap.size());

        if (settingsMap.containsKey(serialNumber)) {
            Logger.d("QuickSettingsManager", "hideQuickSettings OK");

            QuickSettings settings = settingsMap.get(serialNumber);
            if (settings != null) {
                settings.remove();
            }
            settingsMap.remove(serialNumber);

            // cancel the group summary once no accessory is left
            if (settingsMap.size() == 0) {
               cancelNotification();
            }
        } else if (SettingPreferenceUtil.isShowNotificationPanel()) {
            updateServiceNames();
        }

        if(settingsMap.isEmpty()) {
            Logger.d("QuickSettingsManager", "hideQuickSettings, self stopping for empty");
        }
    }

    public final void hideAll() {
        Logger.d("QuickSettingsManager", "hideAll");
        // Iterates over a snapshot of the values; the entries stay in the map, so a later
        // showAll() reuses them.
        new ArrayList<>(settingsMap.values()).stream().filter(Objects::nonNull)
            .forEach(QuickSettings::remove);

        cancelNotification();
    }

    /**
     * Cancels the group summary by the same fixed id that QuickSettings posts it under. It does
     * nothing if the app context or notification service is missing.
     */
    private static void cancelNotification(){
        Context appContext = AppContextHolder.getContext();
        if(appContext != null){
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null) {
                notificationManager.cancel(-674154224);
            }
        }
    }

    public final void setNewVersionAvailable(boolean isNewVersionAvailable) {
        Logger.d("QuickSettingsManager", "setNewVersionAvailable(): " + isNewVersionAvailable);
        // The flag follows the argument only while an accessory is attached and the panel is
        // enabled. Further down, updateNewIcon only logs the argument.
        if (hasAttachedAccessory() && SettingPreferenceUtil.isShowNotificationPanel()) {
            newVersionAvailable = isNewVersionAvailable;
            updateNewIcon(isNewVersionAvailable);
        }
    }

    /**
     * Order matters: hideAll() needs the entries to cancel their notifications, so clearing first
     * would leave them posted with nothing to remove them. init() then creates fresh entries,
     * reloading names and accessory data.
     */
    public final void refreshNotification() {
        Logger.d("QuickSettingsManager", "refreshNotification");
        hideAll();
        settingsMap.clear();
        init();
    }

    private void updateServiceNames() {
        Logger.d("QuickSettingsManager", "updateServiceName");

        ArrayList<QuickSettings> listNow = new ArrayList<>(settingsMap.values());

        for (QuickSettings settings : listNow) {
            settings.updateServiceName();
        }
    }

    /**
     * Each entry is called with false, and reposts only if its own pending flag is set.
     */
    private void updateNewIcon(boolean isNewVersionAvailable) {
        Logger.d("QuickSettingsManager", "updateNewIcon: " + isNewVersionAvailable);

        ArrayList<QuickSettings> listNow = new ArrayList<>(settingsMap.values());

        for (QuickSettings settings : listNow) {
            settings.updateIcon(false);
        }
    }

    /**
     * Returns the value last stored by setNewVersionAvailable(), which is false until then.
     */
    public final boolean isNewVersionAvailable() {
        return newVersionAvailable;
    }

    /**
     * Queries the database afresh instead of using mDbManager, and treats a missing database as
     * nothing attached.
     */
    private static boolean hasAttachedAccessory() {
        DatabaseManager dm = DbManagerProvider.getDbManager(AppContextHolder.getContext());
        return dm != null && !dm.getAttachedAccessoryInfos(true).isEmpty();
    }

    /**
     * Rebuilds all notifications after a recovery, but only when some accessory is activated;
     * otherwise the current entries are left unchanged.
     */
    @Override
    public void onRecoverCompleted(int action, int extraData) {
        Logger.d("QuickSettingsManager", "onRecoverComplete() : " + extraData);
        if (ActivationPolicy.getActivatedAccessory2() != null) {
            refreshNotification();
        }
    }
}
