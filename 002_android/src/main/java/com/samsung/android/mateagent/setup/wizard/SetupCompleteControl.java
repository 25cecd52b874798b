/*
 * Finishes accessory setup by turning the accessory's in-memory setup data into database rows and,
 * when setup is done, applying device-wide follow-up settings. complete2 reads values from the
 * accessory's internal state and from the auth and setup fields set on this object. It builds one
 * service row and one accessory row, adds a list of app auth rows from buildAuthEntries in done
 * states, and writes them all in one batch. The state it is given is kept in a field that
 * isSetupDone reads, so later steps and later calls depend on the most recent state. destroy picks
 * a fallback state from the accessory and calls complete2 when setup was not done, and
 * unregisterAccessory2 deregisters the accessory and schedules a retry job on failure.
 */
package com.samsung.android.mateagent.setup.wizard;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.samsung.android.mateagent.common.activation.ActivationPolicy;
import com.samsung.android.mateagent.common.auth.EnfAccount;
import com.samsung.android.mateagent.common.legal.LegalAgreement;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.util.BleEventPermissionUtil;
import com.samsung.android.mateagent.common.util.ContentSettingsUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.mateagent.model.setup.SetupCompleteState;
import com.samsung.android.mateagent.scheduled.server.ServerRequestScheduler;
import com.samsung.android.mateagent.setting.quicksettings.QuickSettingsManager;
import com.samsung.android.mateagent.setup.datasource.model.InitDataState;
import com.samsung.android.mateagent.setup.expiry.ExpiryChecker;
import com.samsung.android.mateagent.setup.expiry.ExpiryPreChecker;
import com.samsung.android.mateagent.setup.update.UpdateService;
import com.samsung.android.mateagent.setup.update.UpdateTrigger;
import com.samsung.android.mateagent.setup.wizard.app.InstallAppServiceStarter;
import com.samsung.android.mateagent.threadpool.ThreadPool.ExecutorProvider;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.ColumnsApp;
import com.samsung.android.matecommon.model.database.ColumnsService;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.SvcResourceClient;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;
import com.samsung.android.matecommon.model.logic.services.ServiceCallbacks.MessageListener;
import com.samsung.android.matecommon.model.logic.services.subscription.RegisterResponse;
import com.samsung.android.matecommon.model.nolockscreen.NoLockScreenManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SetupCompleteControl {
    private static final String TAG = "SetupCompleteControl";

    private final Context mContext;
    private final DatabaseManager serviceDb;
    private final AccessoryData mAccessoryData;
    private final SvcResourceClient registrationService;
    /**
     * Last state passed to complete2, null before the first call; isSetupDone reads it, so it
     * decides the done-only steps both inside complete2 and on later calls.
     */
    private SetupCompleteState state;

    /**
     * Auth data read by complete2 and buildAuthEntries. Nothing here assigns it, so it stays null
     * unless set from outside; in that case no auth rows are built and the flags column gets -1.
     */
    public UiDataAuthContents mUiDataAuth;
    /**
     * Setup info read by complete2; when null, hide-icon stays 0, the feature flags are not
     * replaced and both CP URLs are treated as empty.
     */
    public InitDataState setupInfo;
    /**
     * 0 means no override; any other value that differs from the accessory's service type is
     * written into its internal state by complete2.
     */
    public int serviceTypeOverride;

    /**
     * Constructor.
     * @param context context
     * @param accessoryData accessory data
     * @param service registration service
     */
    SetupCompleteControl(final Context context, final AccessoryData accessoryData,
                         final SvcResourceClient service) {
        mContext = context;
        // The database manager is fetched once here; complete2 still checks it for null before
        // each use.
        serviceDb = DbManagerProvider.getDbManager(context);
        mAccessoryData = accessoryData;
        registrationService = service;
    }

    /**
     * Collects app auth rows for the service from up to three sources in mUiDataAuth, appending in
     * a fixed order: the single theme entry, then each theme name, then each lock-data package. A
     * null mUiDataAuth gives an empty list.
     */
    private List<ColumnsApp> buildAuthEntries(final int serviceId) {
        final List<ColumnsApp> entries = new ArrayList<>();

        // The theme entry is added whenever a theme key exists, even if the theme name is null;
        // the null is only logged and the row is still built with a null package.
        if (mUiDataAuth != null && mUiDataAuth.getThemeKey() != null) {
            final String packageName = mUiDataAuth.getThemeName();
            if (packageName == null) {
                Logger2.error(TAG, "Package Name is NULL");
            }
            // appType 101 with authType 2 marks this single theme row; the loop below uses the
            // same appType with authType 1, so the two kinds differ only by authType.
            final ColumnsApp app = new ColumnsApp()
                    .appType(101)
                    .appValue(packageName)
                    .authType(2)
                    .serviceId(serviceId)
                    .contentsId(packageName);
            entries.add(app);
        }

        if (mUiDataAuth != null) {
            if (mUiDataAuth.getThemeNames() != null && !mUiDataAuth.getThemeNames().isEmpty()) {
                final List<String> themePackages = mUiDataAuth.getThemeNames();
                if (themePackages != null) {
                    for (final String packageName : themePackages) {
                        final ColumnsApp app = new ColumnsApp()
                                .appType(101)
                                .appValue(packageName)
                                .authType(1)
                                .serviceId(serviceId)
                                .contentsId(packageName);
                        entries.add(app);
                    }
                }
            }
        }


        // Package names and item codes are parallel lists: the item code at index i becomes the
        // contents id of the package at index i. The loop walks the package list and skips any
        // index where either value is null, so packages [a, b] with codes [h1, null] yield a
        // single row for a.
        if (mUiDataAuth != null && mUiDataAuth.lockData.getPackageNames() != null &&
                mUiDataAuth.lockData.getItemCodes() != null) {
            final List<String> packages = mUiDataAuth.lockData.getPackageNames();
            final List<String> hashes = mUiDataAuth.lockData.getItemCodes();
            for (int i = 0; i < packages.size(); ++i) {
                if (packages.get(i) == null || hashes.get(i) == null) {
                    continue;
                }
                final String packageName = packages.get(i);
                final String pkgHash = hashes.get(i);
                final ColumnsApp app = new ColumnsApp()
                        .appType(100)
                        .appValue(packageName)
                        .contentsId(pkgHash)
                        .serviceId(serviceId)
                        .authType(0);
                entries.add(app);
            }
        }
        return entries;
    }

    /**
     * Passes the setup outcome and the three stored server version strings to
     * EnfAccount.updateTNP; complete2 calls it on a worker thread with the China-server check as
     * the success flag.
     */
    private static void reportSetupResult(final Context context, final boolean success,
                                          final int serviceId, final String tncVersion,
                                          final String ppVersion, final String pduVersion) {
        new EnfAccount(context).updateTNP(success, serviceId, tncVersion, ppVersion, pduVersion);
    }

    /**
     * Ends the setup session. While the update service runs nothing is written; otherwise, if no
     * done state has been recorded yet, the accessory's own setup-complete state is passed on when
     * it is NOT_COMPLETED or WRITE_ON_DB_REQUIRED, and any other value becomes
     * UNREGISTER_REQUIRED.
     */
    final void destroy() {
        Logger2.info(TAG, "destroy()");

        // Returning here leaves the stored state untouched, so no row is written while the update
        // service is running.
        if (PackageUtil.isServiceRunning(mContext, UpdateService.class.getName())) {
            Logger2.debug(TAG, "updateService is running");
            return;
        }

        if (!isSetupDone()) {
            if (AccessoryData.InternalState.getSetupCompleteState(mAccessoryData.internalState) ==
                    SetupCompleteState.NOT_COMPLETED) {
                complete2(SetupCompleteState.NOT_COMPLETED);
            } else if (AccessoryData.InternalState.getSetupCompleteState(mAccessoryData.internalState) ==
                    SetupCompleteState.WRITE_ON_DB_REQUIRED) {
                complete2(SetupCompleteState.WRITE_ON_DB_REQUIRED);
            } else {
                complete2(SetupCompleteState.UNREGISTER_REQUIRED);
            }
        }
    }

    /**
     * Writes the setup result for the given state and returns true only when both rows were built
     * and the batch write succeeded. In done states (COMPLETED or INSTALL_APP_REQUIRED) it also
     * stores app auth rows and CP URLs, then runs the follow-up steps at the end.
     */
    public final boolean complete2(final SetupCompleteState completeState) {
        boolean ret = false;

        // This check runs before the new state is stored, so isSetupDone reflects the previous
        // call (false on the first call, since state starts null). Unless a done state was already
        // recorded, the call is rejected when the accessory is not connected or the database
        // reports the setup wizard still active for this service and serial.
        if (!isSetupDone() && (!AccessoryData.InternalState.isConnected(mAccessoryData.internalState) ||
                serviceDb.isSetupWizardActive(AccessoryData.InternalState.getServiceId(mAccessoryData
                                .internalState),
                        AccessoryData
                                .InternalState.getSerialNumber(mAccessoryData.internalState)))) {
            Logger2.warn(TAG, "complete(): invalid state");
            return ret;
        }

        // From here on isSetupDone uses the new state; it also stays stored for the next call and
        // for destroy.
        state = completeState;

        Logger2.info(TAG, "updateDb() state: " + state.name());

        // Service Columns
        ColumnsService columnsService = null;

        // Accessory Columns
        AccessoryColumns columnsAccessory = null;

        // An invalid service id skips both rows and leaves ret false, so only the log line below
        // runs and the follow-up block is skipped.
        if (MateData.isValidServiceId(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState))) {
            final int serviceId = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
            final String serial = AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState);
            String name = AccessoryData.InternalState.getName(mAccessoryData.internalState);
            final long setupTime = AccessoryData.InternalState.getCreatedAt(mAccessoryData.internalState);
            final long lastUpdateTime = AccessoryData.InternalState.getLastSeen(mAccessoryData.internalState);
            final boolean isSetupWizardActive = AccessoryData.InternalState.isConnected(mAccessoryData
                    .internalState);
            final int acs_cnt = AccessoryData.InternalState.getState(mAccessoryData.internalState);
            // Stored as 1 when the accessory is not active and 0 otherwise; the same value fills
            // two columns of the accessory row.
            final int isConnectionLess =
                    (!AccessoryData.InternalState.isActive(mAccessoryData.internalState)) ? 1 : 0;
            // -1 is stored when no auth data has been set.
            final long cpFlags = mUiDataAuth != null ? mUiDataAuth.getFlags() : -1;
            final long optInTime = System.currentTimeMillis();
            // Not final because a not-done state resets it to 0 below, while the opt-in and remove
            // times keep the current time.
            long lastRegisterTime = System.currentTimeMillis();
            final long lastRemoveTime = System.currentTimeMillis();
            final String serviceConfigs =
                    AccessoryData.InternalState.getRegisterResponse(mAccessoryData.internalState);
            final String associationId = AccessoryData.InternalState.getBluetoothAddress(mAccessoryData.internalState);
            final String hardwareId = Integer.toString(AccessoryData.InternalState.getPairingCode(mAccessoryData
                    .internalState));
            // 1 when the internal state carries an extra and -1 otherwise; it is never 0.
            final int isTxIdScanSupported = (AccessoryData.InternalState.getExtra(mAccessoryData.internalState) !=
                    null ? 1 : -1);
            final int countryCode = SvcServerChecker.isChinaCountry(mContext) ? 1 : 0;

            // For states other than COMPLETED and INSTALL_APP_REQUIRED, a null name becomes empty
            // and the register time becomes 0. For example, a WRITE_ON_DB_REQUIRED call with no
            // name writes name "" and register time 0.
            if (!isSetupDone()) {
                if (name == null) {
                    name = "";
                }
                lastRegisterTime = 0;
            }

            // Only a COMPLETED state is validated: a null or sentinel serial, or a null name,
            // leaves the accessory row null. Other states, including INSTALL_APP_REQUIRED, skip
            // these checks, and a non-done state can no longer have a null name at this point.
            if (state == SetupCompleteState.COMPLETED &&
                    (!MateData.isValidServiceId(serviceId) ||
                            serial == null ||
                            serial.equalsIgnoreCase("___INVALID__SERIAL__NUMBER__") ||
                            name == null)) {
                Logger2.error(TAG, "getColumnsAccessory returns null");
            } else {
                String menuString = null;
                // The menu column gets the name only for WRITE_ON_DB_REQUIRED and stays null for
                // every other state.
                if (state == SetupCompleteState.WRITE_ON_DB_REQUIRED) {
                    menuString = AccessoryData.InternalState.getName(mAccessoryData
                            .internalState);
                }
                final ScanResult res = AccessoryData.InternalState.getScanResult(mAccessoryData
                        .internalState);
                String btAddr = null;
                // Each link of the scan result chain is checked, so a missing scan result, device
                // or address stores a null Bluetooth address rather than failing.
                if (res != null && res.getDevice() != null && res.getDevice().getAddress() !=
                        null) {
                    btAddr = res.getDevice().getAddress();
                }
                columnsAccessory = new AccessoryColumns(
                        serial, name, setupTime, optInTime, lastUpdateTime,
                        serviceId,
                        isConnectionLess,
                        state.state, 0, isConnectionLess, lastUpdateTime,
                        lastRemoveTime, isSetupWizardActive, acs_cnt,
                        cpFlags, lastRegisterTime, serviceConfigs, serviceConfigs,
                        associationId, hardwareId, menuString, isTxIdScanSupported,
                        btAddr, countryCode);
            }

            if (columnsAccessory == null) {
                Logger2.error(TAG, "updateDb failed to create accessory columns");
                ret = false;
            } else {
                // A non-zero override that differs from the current service type is written into
                // the internal state before the type is read back below, so the service row
                // carries the override.
                if (serviceTypeOverride != 0 &&
                        serviceTypeOverride != mAccessoryData.getServiceType()) {
                    if (mAccessoryData != null) {
                        AccessoryData.InternalState.setServiceType(
                                AccessoryData.getInternalState(mAccessoryData), serviceTypeOverride);
                    }
                }

                final int servcieId = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
                final int serviceType = mAccessoryData.getServiceType();
                String version = AccessoryData.InternalState.getVersion(mAccessoryData
                        .internalState);
                final String signature = AccessoryData.InternalState.getPrivacyUrl(
                        mAccessoryData.internalState);
                final String tncvVersion = AccessoryData.InternalState.getTermsUrl(
                        mAccessoryData.internalState);
                final String ppVersion = AccessoryData.InternalState.getProviderName(mAccessoryData
                        .internalState);
                final String propsWrite = AccessoryData.InternalState.getName(
                        mAccessoryData.internalState);
                final String hostKeyhash = AccessoryData.InternalState.getContentType(mAccessoryData
                        .internalState);
                final String contentsUrl = AccessoryData.InternalState.getContentStart(mAccessoryData
                        .internalState);
                final String contentsHash = AccessoryData.InternalState.getContentEnd(mAccessoryData
                        .internalState);
                final String picUrl = AccessoryData.InternalState.getPortalVersion(mAccessoryData
                        .internalState);
                final long regDate = System.currentTimeMillis();
                final long contentsTimestamp = System.currentTimeMillis();
                String contentVersion = AccessoryData
                        .InternalState.getContentVersion(mAccessoryData.internalState);
                // Feature flags start from the database value (0 without a database) and are
                // replaced below when both setupInfo and auth data are present.
                long serviceFlags = serviceDb != null ?
                        serviceDb.getSupportedFeature(servcieId) :
                        0;
                final String serviceVersion = DeviceInfo2.getOsVersion();

                final boolean noLockScreen =
                        AccessoryData.InternalState.isMultiResolutionEnabled(mAccessoryData.internalState);
                int hideIcon = 0;

                // hideIcon stays 0 without setupInfo and follows isThemeRequired with it. When
                // auth data is present, its content version also replaces the one from the
                // internal state.
                if (setupInfo != null) {
                    hideIcon = setupInfo.isThemeRequired ? 1 : 0;
                    if (mUiDataAuth != null) {
                        contentVersion = mUiDataAuth.getContentVersion();
                        // The auth data flags replace the stored feature flags
                        long authFlags = mUiDataAuth.getFlags();
                        if (!mUiDataAuth.hasContents()) {
                            // Bit 4 is cleared when there are no contents. Example: auth flags
                            // 0x0D without contents become 0x09, and with locationSupported
                            // they become 0x49.
                            authFlags &= ~4L;
                        }
                        if (setupInfo != null && setupInfo.locationSupported) {
                            authFlags |= 0x40L;
                        }
                        serviceFlags = authFlags;
                    }
                }

                // Same not-done rule as for the name: a null version becomes empty so the service
                // row can still be built.
                if (!isSetupDone() && version == null) {
                    version = "";
                }

                // Because && binds tighter than ||, this reads: not done, or every required field
                // valid. Non-done states always get a service row; COMPLETED and
                // INSTALL_APP_REQUIRED need a valid service id, a non-zero service type and
                // non-empty version, content version, contents URL, contents hash and picture URL.
                // For example, COMPLETED with an empty picture URL gets no row and complete2
                // returns false.
                if (state != SetupCompleteState.COMPLETED &&
                        state != SetupCompleteState.INSTALL_APP_REQUIRED ||
                        (MateData.isValidServiceId(servcieId) &&
                                serviceType != 0 &&
                                version != null && version.length() != 0 &&
                                contentVersion != null &&
                                contentVersion.length() != 0 &&
                                contentsUrl != null &&
                                contentsUrl.length() != 0 &&
                                contentsHash != null &&
                                contentsHash.length() != 0 &&
                                picUrl != null && picUrl.length() != 0)) {
                    // The content version, contents URL and contents hash each appear in two
                    // column groups, and each group is followed by the constant 1.
                    columnsService = new ColumnsService(servcieId, serviceType, version, hideIcon, signature, tncvVersion, ppVersion, contentVersion,
                            hostKeyhash, contentsUrl, contentsHash, 1, contentVersion, contentsUrl, contentsHash, 1, regDate, picUrl, propsWrite, contentsTimestamp,
                            serviceFlags, serviceVersion, noLockScreen);
                } else {
                    Logger2.error(TAG, "getColumnsService returns null");
                }

                if (columnsService == null) {
                    Logger2.error(TAG, "updateDb failed to create service columns");
                } else {
                    List<ColumnsApp> apps = null;
                    // App auth rows and CP URLs are written only in done states; otherwise apps
                    // stays null and is passed to the batch as null.
                    if (isSetupDone()) {
                        // Reached only in a done state. A missing setupInfo or URL counts as an
                        // empty URL.
                        final String cpPolicyUrl = setupInfo != null && setupInfo.cpUrlPP != null ? setupInfo.cpUrlPP : "";
                        final String cpTermsUrl = setupInfo != null && setupInfo.cpUrlTnC != null ? setupInfo.cpUrlTnC : "";

                        // The URLs are stored when at least one is non-empty, so a single empty
                        // one is written as empty next to the other; each empty one is also
                        // logged.
                        if (serviceDb != null && (!cpPolicyUrl.isEmpty() || !cpTermsUrl.isEmpty())) {
                            serviceDb.setCpUrlPolicyAndTerms(AccessoryData.InternalState.getServiceId(
                                    mAccessoryData.internalState), cpPolicyUrl, cpTermsUrl);
                        }
                        if (cpPolicyUrl.isEmpty()) {
                            Logger2.error(TAG, "updatePolicyAndTerms - failed to register CP policy");
                        }
                        if (cpTermsUrl.isEmpty()) {
                            Logger2.error(TAG, "updatePolicyAndTerms - failed to register CP terms");
                        }

                        apps = buildAuthEntries(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));
                    }

                    // The service row, accessory row and app rows go to the database in one batch
                    // call; a missing database or a false result makes complete2 return false.
                    if (serviceDb == null || !serviceDb.upsertColumnsBatch(Collections
                                    .singletonList(columnsService),
                            Collections.singletonList(columnsAccessory), apps)) {
                        ret = false;
                    } else {
                        ret = true;
                    }
                }
            }
        }

        Logger2.info(TAG, "complete(): ret %s, state: %s", ret, state);

        // Everything below runs only after a successful database write in a done state.
        if (ret && isSetupDone()) {
            // The Bluetooth address from the internal state is saved as the association id, the
            // same value used for the accessory row.
            ContentSettingsUtil.setAssociationId(mContext, AccessoryData.InternalState.getBluetoothAddress(mAccessoryData.internalState));
            if (setupInfo != null && mUiDataAuth != null) {
                // The app install starts only when the 4 bit is absent from the auth flags after
                // the same no-contents masking used for the service flags, lock-data package names
                // exist and the accessory asks for an app install. For example, flags 0x0D with
                // contents keep the 4 bit and skip the install, while the same flags without
                // contents become 0x09 and allow it.
                if (!BitFlags.hasAnyBits(!mUiDataAuth.hasContents() ? (mUiDataAuth.getFlags() &
                        ~4L) : mUiDataAuth.getFlags(),
                        4L) && mUiDataAuth.lockData.getPackageNames() !=
                        null && AccessoryData.InternalState.isAppInstallRequired(mAccessoryData
                        .internalState)) {
                    InstallAppServiceStarter.startInstall(mContext, mAccessoryData);
                }
            }

            final int pollPeriod = AccessoryData.InternalState.getPolicyPollingPeriod(mAccessoryData.internalState);
            // A negative polling period is not stored, leaving the saved preference unchanged.
            if (pollPeriod >= 0) {
                MatePreference.getInstance().putIntInHandler("policy_polling_period",
                        pollPeriod);
            }

            // The update service is stopped once setup is done; destroy checks whether that
            // service runs before writing anything.
            UpdateTrigger.stopUpdateService(mContext);

            ActivationPolicy.setActivatedAccessory(AccessoryData.InternalState.getSerialNumber(
                    mAccessoryData.internalState), true);

            if (!SettingPreferenceUtil.isContentsMasterSwitchOnAfterAppUpdate()) {
                SettingPreferenceUtil.setContentsMasterSwitchOnAfterAppUpdate();
            }
            Logger2.info(TAG, "complete() show quick setting");
            QuickSettingsManager.getInstance().showAll();

            // getInstance is called before the static legal methods, and its return value is not
            // kept.
            LegalAgreement.getInstance();
            // Finishing setup counts as legal agreement: if not yet agreed, the current version is
            // saved, the flag is set and the pending notification is cancelled; if already agreed,
            // nothing changes.
            if (!LegalAgreement.isLegalAgreed()) {
                Logger2.info(TAG, "setLegalAgree : true");
                LegalAgreement.saveLegalVersion();
                LegalAgreement.setLegalAgreed(true);
                LegalAgreement.cancelLegalNotification(mContext);
            }

            // A server job is scheduled only when none is pending, so repeated completions do not
            // queue duplicates.
            if (!ServerRequestScheduler.hasPendingJob(mContext)) {
                ServerRequestScheduler.scheduleNextJob(mContext, -1L);
            }

            ExpiryChecker checker = new ExpiryPreChecker(mContext);
            // The stored register response JSON is parsed again here to hand its resource status
            // to the expiry checker together with the service id and serial.
            final RegisterResponse response =
                    new Gson().fromJson(
                            AccessoryData.InternalState.getRegisterResponse(mAccessoryData.internalState),
                            RegisterResponse.class);
            checker.setServiceInfo(response.resourceStatus,
                    AccessoryData.InternalState.getServiceId(mAccessoryData.internalState),
                    AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState));
            boolean removalJobNeeded = checker.isRemovalRequired();
            Logger2.info(TAG, "isRemoveJobNeeded: %s", removalJobNeeded);
            // An expiry job is scheduled only when the checker reports that removal is required.
            if (removalJobNeeded) {
                checker.scheduleExpiryJob();
            }
            NoLockScreenManager.setNoLockScreen(true);

            // In shop mode the lock-data package list is joined with commas, so [a, b] becomes
            // "a,b"; with no auth data or an empty list, a null string is written.
            if (DeviceInfo2.isShopMode(mContext)) {
                Settings.Secure.putInt(mContext.getContentResolver(),
                        "friends_enabled", 1);
                String friendsApps = null;
                final List<String> packages = mUiDataAuth != null ? mUiDataAuth.lockData.getPackageNames() : null;
                if (packages != null && packages.size() > 0) {
                    friendsApps = TextUtils.join(",", packages);
                }
                Settings.Secure.putString(mContext.getContentResolver(),
                        "friends_installed_apps", friendsApps);
            }

            Logger2.warn(TAG, "isScanWithoutTxID = " + (mUiDataAuth != null ? mUiDataAuth.getVersionCode() : null));
            // Scanning without a transmit id is enabled only for a version code of exactly 1.
            if (mUiDataAuth != null && mUiDataAuth.getVersionCode() == 1) {
                BleEventPermissionUtil.enableScanWithoutTxId(AccessoryData.InternalState.getServiceId(
                        mAccessoryData.internalState));
            }

            final boolean shouldConnect =
                    SvcServerChecker.shouldConnectChinaServer(mContext, serviceDb,
                            AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));

            // The values are copied into finals and the preferences are read on this thread, so
            // the worker only receives fixed values; the three versions default to an empty string
            // when missing.
            final Context context = mContext;
            final int serviceId = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
            final MatePreference pref = MatePreference.getInstance();
            final String tncVersion = pref.getString("key_server_tnc_version", "");
            final String ppVersion = pref.getString("key_server_pp_version", "");
            final String pduVersion = pref.getString("key_server_pdu_version", "");
            // The report runs on the shared executor, so complete2 returns without waiting for it,
            // and its outcome does not affect ret.
            ExecutorProvider.getInstance().getExecutor().execute(() -> reportSetupResult(context,
                    shouldConnect, serviceId, tncVersion, ppVersion, pduVersion));
        }

        return ret;
    }

    /**
     * Asks the registration service to deregister the accessory by its name with type code 103.
     * Success is only logged; any failure schedules a retry job.
     */
    public final void unregisterAccessory2() {
        Logger2.info(TAG, "unregisterAccessory()");

        MessageListener listener = new MessageListener() {
            @Override
            public final void onMessage(final String resultType) {
                Logger2.debug(TAG, "unregisterAccessory:onSuccess()");
            }

            @Override
            public final void onFailure(final String id,
                                        final int errorCode, final long retryAfter,
                                        final String resultType) {
                Logger2.warn(TAG, "unregisterAccessory: onError() %d %d %s",
                        errorCode, retryAfter, resultType);
                // Job id 2005 runs UnregisterScheduler once any network is available; scheduling
                // again with the same id replaces a pending job instead of adding another.
                final JobInfo job =
                        new JobInfo.Builder(2005,
                                new ComponentName(mContext, UnregisterScheduler.class))
                                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                .build();

                final JobScheduler jobScheduler =
                        (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(job);
            }
        };
        registrationService.deregister(
                AccessoryData.InternalState.getName(mAccessoryData.internalState),
                103, listener);
    }

    /**
     * COMPLETED and INSTALL_APP_REQUIRED count as done; null (before the first complete2 call) and
     * every other state count as not done.
     */
    private boolean isSetupDone() {
        return state == SetupCompleteState.COMPLETED ||
                state == SetupCompleteState.INSTALL_APP_REQUIRED;
    }
}
