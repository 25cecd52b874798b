/*
 * Recomputes which content features of one accessory are in effect and reconciles them with stored
 * state and the activated-accessory setting. The constructor resolves the accessory's service id
 * and serial number and loads the service's supported-feature mask. updateState then syncs the
 * auth contents locally and checks theme, wallpaper, shortcut and auto-launch contents against
 * stored flags to build a per-accessory state mask. For the activated accessory that mask is
 * written to the database, and it also decides whether the accessory stays or becomes activated.
 * Each run reports to the optional StateUpdateFinishCallback, with false on the early failure
 * paths.
 */
package com.samsung.android.mateagent.setting.content;

import android.content.Context;
import android.os.Build;

import com.samsung.android.mateagent.common.activation.ActivationFacade;
import com.samsung.android.mateagent.common.settings.SettingPreferenceKeys;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.uidata.UiDataTheme;
import com.samsung.android.mateagent.common.uidata.UiDataThemeGroup;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.build.BuildVersionInfo;
import com.samsung.android.mateagent.lockscreen.LockScreenSupport;
import com.samsung.android.mateagent.lockscreen.usecase.DynamicLockStatusChecker;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.flags.BitFlagHelper;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.matecommon.data.EmptyHolder;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.ThemeUtil;
import com.samsung.android.matecommon.library.util.Version;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class ContentsStateManager {

    private Context mContext;
    private Logger mLogUtil;
    private DatabaseManager databaseManager;
    private UiDataAuthContents mUiDataAuth;
    private ActivationFacade activationFacade;
    private SettingPreferenceKeys settingPreferenceKeys;
    private BitFlagHelper bitFlagHelper;
    private BuildVersionInfo buildVersionInfo;

    /**
     * Identity of the accessory, read from its internal state; both keep their defaults if the
     * constructor returns before assigning them.
     */
    private String serialNo;
    private int mServiceId;
    /**
     * Supported-feature mask keyed by service id, unlike the per-serial feature state read through
     * getFeatureState. It is loaded in the constructor, and updateState adds the theme flag 4 and
     * the auto-launch flag 8192 to it and writes it back.
     */
    private long featureState = 0;
    /**
     * Guards updateState against re-entry; it is released by finishUpdate or at the end of a full
     * run.
     */
    private boolean updating;
    private StateUpdateFinishCallback stateUpdateFinishCallback;

    /**
     * Receives true after a full update run and false when the auth contents are missing or the
     * local sync fails.
     */
    public interface StateUpdateFinishCallback {
        void onStateUpdateFinished(boolean isChangedStatus);
    }

    /**
     * Every early return leaves the dependencies unset, including the auth contents, so a later
     * updateState stops at its null check and reports false. The database is read only after the
     * service id and serial number pass validation.
     */
    public ContentsStateManager(final Context context, final AccessoryData accessoryData, final Logger logger,
                                final DatabaseManager databaseManager, final UiDataAuthContents mUiDataAuth,
                                final EmptyHolder emptyHolder,
                                final ActivationFacade activationFacade, final SettingPreferenceKeys settingPreferenceKeys,
                                final BitFlagHelper bitFlagHelper, final BuildVersionInfo buildVersionInfo) {
        this.mContext = context;
        // A null logger stops construction before the accessory is read; only the context is kept.
        if (logger == null) {
            return;
        }

        if (accessoryData == null) {
            Logger.warn("ContentsStateManager", "ContentsStateManager() accessoryData is null");
            return;
        }

        int serviceId = AccessoryData.InternalState.getServiceId(accessoryData.internalState);
        String serialNumber = AccessoryData.InternalState.getSerialNumber(accessoryData.internalState);

        mLogUtil = logger;
        this.mServiceId = serviceId;
        this.serialNo = serialNumber;

        Logger.info("ContentsStateManager", "ContentsStateManager() %d %s",
                Logger.formatServiceId(mServiceId),
                Logger.formatSerialNumber(serialNo));

        if (!MateData.isValidServiceId(mServiceId) || !MateData.isValidSerialNo(serialNo)) {
            Logger.warn("ContentsStateManager", "ContentsStateManager() accessoryData is invalid");
            return;
        }

        this.databaseManager = databaseManager;
        this.mUiDataAuth = mUiDataAuth;
        this.activationFacade = activationFacade;
        this.settingPreferenceKeys = settingPreferenceKeys;
        this.bitFlagHelper = bitFlagHelper;
        this.buildVersionInfo = buildVersionInfo;

        this.featureState = databaseManager.getSupportedFeature(this.mServiceId);
    }

    public final void setStateUpdateFinishCallback(final StateUpdateFinishCallback stateUpdateFinishCallback) {
        this.stateUpdateFinishCallback = stateUpdateFinishCallback;
    }

    public final void updateState() {
        Logger.debug("ContentsStateManager", "updateState()");

        // A call made while a run is in progress returns at once and does not invoke the callback.
        if (updating) {
            return;
        }
        updating = true;

        Logger.info("ContentsStateManager", "getUiDataAuth");

        if (mUiDataAuth == null) {
            Logger.error("ContentsStateManager", "mUiDataAuth is null ");

            finishUpdate();
            return;
        }

        // The local sync must succeed before any content flag is read from the auth contents.
        int responseCode = mUiDataAuth.requestLocalSync();
        // 700 is the success code of the local sync
        if (responseCode != 700) {
            Logger.error("ContentsStateManager", "Fail to load AuthContent :: " + responseCode);

            finishUpdate();
            return;
        }

        Logger.info("ContentsStateManager", "getUiDataAuth onSuccess");

        Logger.debug("ContentsStateManager", "countState()");
        // Per-accessory state built below: each content type adds its flag only if the accessory
        // offers that content and the relevant stored mask already carries the flag.
        long state = 0;

        // Set feature value to DB by checking each features

        boolean hasTheme = false;

        // Theme content counts when the auth data has contents, or when it has a primary lock
        // entry and the theme updated version stored for the service is exactly 8.
        if (mUiDataAuth.hasContents()) {
            hasTheme = true;
        } else if (mUiDataAuth.lockData.hasPrimaryEntry()) {
            Version themeUpdatedVersion = new Version(databaseManager.getThemeUpdatedVersion(mServiceId));
            if (themeUpdatedVersion.equals(new Version("8"))) {
                hasTheme = true;
            }
        }

        if (hasTheme) {
            Logger.info("ContentsStateManager", "updateTheme");
            List<String> accThemes = new ArrayList<>();
            if (mUiDataAuth != null) {
                Version themeUpdatedVersion = new Version(databaseManager.getThemeUpdatedVersion(mServiceId));
                // Theme packages come from one of three sources: combined lock themes when the
                // version is 8 and the device runs Android 9 (P) or later; the theme group for the
                // current OS version when a theme list exists; otherwise the single theme name
                // plus the theme name list.
                if (themeUpdatedVersion.equals(new Version("8")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    UiDataThemeGroup uiDataThemeGroup = mUiDataAuth.lockData.buildCombinedThemes();
                    if (uiDataThemeGroup != null && uiDataThemeGroup.themes.size() > 0) {
                        for (UiDataTheme uiDataTheme : uiDataThemeGroup.themes) {
                            accThemes.add(uiDataTheme.packageName);
                        }
                    }
                } else if (mUiDataAuth.lockData.hasThemeList()) {
                    UiDataThemeGroup uiDataThemeGroup = mUiDataAuth.getContentsFor(DeviceInfo2.getOsVersion());
                    if (uiDataThemeGroup != null && uiDataThemeGroup.themes.size() > 0) {
                        for (UiDataTheme uiDataTheme : uiDataThemeGroup.themes) {
                            accThemes.add(uiDataTheme.packageName);
                        }
                    }
                } else {
                    // Entries added here are not null-checked; the matching loop below skips null
                    // ones.
                    accThemes.add(mUiDataAuth.getThemeName());
                    List<String> themePkgs = mUiDataAuth.getThemeNames();
                    if (themePkgs != null && themePkgs.size() > 0) {
                        accThemes.addAll(themePkgs);
                    }
                }
            }

            // The first time any theme package is found, flag 4 is added to the supported mask and
            // persisted, so the check just below already passes in the same run.
            if (!BitFlagHelper.hasBit4(featureState) && accThemes.size() > 0) {
                featureState = BitFlagHelper.setBits(featureState, 4L);
                if (databaseManager != null) {
                    databaseManager.setSupportedFeature(mServiceId, featureState);
                }
            }
            if ((accThemes.size() > 0) && BitFlagHelper.hasBit4(featureState)) {
                String currentThemePackage = getCurrentThemePackage();

                // Flag 4 goes into the state only if one of the packages equals the theme
                // currently applied on the device; the loop stops at the first match.
                for (String accTheme : accThemes) {
                    if (accTheme == null) {
                        Logger.error("ContentsStateManager", "Illegal Access. acc theme is null");
                        continue;
                    }
                    boolean isSame = accTheme.equals(currentThemePackage);
                    Logger.info("ContentsStateManager", "updateTheme isSame = [%s], [accTheme : %s]", isSame, accTheme);
                    if (isSame) {
                        Logger.info("ContentsStateManager", "updateTheme setContentFeature");
                        state = BitFlagHelper.setBits(state, 4L);
                        break;
                    }
                }
            }
        }

        if (mUiDataAuth.hasWallpaper()) {
            Logger.info("ContentsStateManager", "updateLockScreen");
            // Wallpaper and shortcut contents only mirror flags 2 and 4096 already present in this
            // serial's stored state; this method never turns those stored flags on itself.
            long pluginServiceStatus = databaseManager.getFeatureState(serialNo);
            if (BitFlagHelper.hasBit2(pluginServiceStatus)) {
                Logger.info("ContentsStateManager", "updateLockScreen setContentFeature");
                state = BitFlagHelper.setBits(state, 2L);
            }
        }

        if (mUiDataAuth.hasShortcuts()) {
            Logger.info("ContentsStateManager", "updateBuds");
            long pluginServiceStatus = databaseManager.getFeatureState(serialNo);
            if (BitFlagHelper.hasBit4096(pluginServiceStatus)) {
                Logger.info("ContentsStateManager", "updateBuds setContentFeature");
                state = BitFlagHelper.setBits(state, 4096L);
            }
        }

        if (mUiDataAuth.hasSelectedApp() && mUiDataAuth.isAppInstalled()) {
            Logger.info("ContentsStateManager", "updateAutoLaunch");
            // When launch info exists and the supported mask lacks 8192, flag 8192 is added to it
            // and persisted. If auto-launch for this serial is stored as 1, the stored feature
            // state also gets 8192, so the check just below picks it up in the same run.
            if (mUiDataAuth.lockData.getAppLaunchInfo() != null && !BitFlagHelper.hasBit8192(featureState)) {
                featureState = BitFlagHelper.setBits(featureState, 8192L);
                databaseManager.setSupportedFeature(mServiceId, featureState);
                if (databaseManager.getAutoLaunch(serialNo) == 1) {
                    long lastState = databaseManager.getFeatureState(serialNo);
                    lastState = BitFlagHelper.setBits(lastState, 8192L);
                    databaseManager.setFeatureState(serialNo, lastState);
                }
            }

            long pluginServiceStatus = databaseManager.getFeatureState(serialNo);
            if (BitFlagHelper.hasBit8192(pluginServiceStatus)) {
                Logger.info("ContentsStateManager", "updateAutoLaunch setContentFeature");
                state = BitFlagHelper.setBits(state, 8192L);
            }
        }

        Logger.info("ContentsStateManager", "countState state = [%d]", state);

        // If this accessory is the activated one, store its feature state.
        AccessoryData activatedAccessory = ActivationFacade.getActivatedAccessory();
        // Only the activated accessory's state is persisted. The stored flag 64 is carried into
        // the written value and then cleared again, so the database keeps it but it takes no part
        // in the activation check below.
        if (databaseManager != null && activatedAccessory != null) {
            if (AccessoryData.InternalState.getSerialNumber(activatedAccessory.internalState).equals(serialNo)) {
                long pluginFeatureState = databaseManager.getFeatureState(serialNo);
                if (BitFlagHelper.hasBit64(pluginFeatureState)) {
                    Logger.info("ContentsStateManager", "isLocationEnabled");
                    state = BitFlagHelper.setBits(state, 64L);
                }

                Logger.info("ContentsStateManager", "countState setFeatureState");
                databaseManager.setFeatureState(serialNo, state);
                state = BitFlagHelper.clearBits(state, 64L);
            }
        }

        // With the preference set, the accessory keeps its activation only if it is the activated
        // one and its state counts as activated. Otherwise setActivatedAccessory is called with
        // this serial and false.
        if (SettingPreferenceUtil.isContentsMasterSwitchOnAfterAppUpdate()) {
            AccessoryData accessoryData = ActivationFacade.getActivatedAccessory();
            if (accessoryData != null
                    && AccessoryData.InternalState.getSerialNumber(accessoryData.internalState).equals(serialNo)
                    && isActivated(state)) {
                Logger.info("ContentsStateManager", "Current accessory is activated");
            } else {
                Logger.info("ContentsStateManager", "Current accessory is NOT activated");
                ActivationFacade.setActivatedAccessory(serialNo, false);
            }
        } else {
            Logger.info("ContentsStateManager", "isContentsMasterSwitchOnAfterAppUpdatePref is false");
            // Without the preference, a sole counted accessory (countAccessories(true) equals 1)
            // whose state counts as activated is activated, and the preference is set.
            if (databaseManager != null
                    && databaseManager.countAccessories(true) == 1
                    && isActivated(state)) {
                Logger.info("ContentsStateManager", "App update is done and this accessory should be activated.");
                SettingPreferenceUtil.setContentsMasterSwitchOnAfterAppUpdate();
                ActivationFacade.setActivatedAccessory(serialNo, true);
            }
        }

        // The callback receives true whenever a run gets this far, whether or not any flag
        // changed.
        if (databaseManager != null && stateUpdateFinishCallback != null) {
            Logger.info("ContentsStateManager", "stateUpdateFinish");
            stateUpdateFinishCallback.onStateUpdateFinished(true);
        }

        updating = false;
    }

    /**
     * Option bits are cleared first, then the lock-screen flag 2 is dropped when plugin lock is
     * supported but dynamic lock is off. Example: normalized flags 2 under those conditions give 2
     * & ~2 = 0, so false; normalized flags 6 keep 4, so true.
     */
    private boolean isActivated(final long stateOfFeature) {
        long normalizedFlags = BitFlags.clearOptionBits(stateOfFeature);

        if (BitFlags.hasAnyBits(normalizedFlags, 2L)) {
            boolean isPluginLockSupported = LockScreenSupport.isPluginLockSupported();
            if (isPluginLockSupported && !new DynamicLockStatusChecker().isDynamicLockOn()) {
                normalizedFlags = normalizedFlags & ~2L;
            }
        }

        return BitFlags.isNonZero(normalizedFlags);
    }

    /**
     * Failure path of updateState: reports false and releases the re-entry guard so a later call
     * can run.
     */
    private void finishUpdate() {
        if (stateUpdateFinishCallback != null) {
            stateUpdateFinishCallback.onStateUpdateFinished(false);
        }
        updating = false;
    }

    /**
     * Package of the theme applied on the device, compared against the accessory's theme packages
     * in updateState.
     */
    public final String getCurrentThemePackage() {
        return ThemeUtil.getCurrentThemePackage(mContext);
    }

}
