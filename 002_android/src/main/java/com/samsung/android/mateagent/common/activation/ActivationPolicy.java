/*
 * Finds which attached accessory is the activated one and changes activation state, reading and
 * writing through a lazily created DatabaseManager on every call with nothing cached.
 * getActivatedAccessory2 takes the activated serial from the database, scans the attached
 * accessories for a case-insensitive match and builds an AccessoryData from that accessory's
 * per-service values. getLockActivatedAccessory2 filters that result by one feature-state bit.
 * setActivatedAccessory removes notifications when deactivating, and when activating it first
 * clears the flag on other activated serials before writing the new state.
 */
package com.samsung.android.mateagent.common.activation;

import android.content.Context;

import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.Collection;
import java.util.List;

/**
 * @implNote Data is not cached
 */
@SuppressWarnings("WeakerAccess")
public final class ActivationPolicy {
    private static Logger mLogUtil = null;
    /**
     * Shared by all calls once created; if the provider returns null the field stays null, so the
     * next call tries again.
     */
    private static DatabaseManager mDbManager = null;

    private static Logger getLogUtil() {
        if(mLogUtil == null) {
            mLogUtil = new Logger();
        }
        return mLogUtil;
    }

    private static DatabaseManager getDbManager() {
        if(mDbManager == null) {
            mDbManager = DbManagerProvider.getDbManager(AppContextHolder.getContext());
        }
        return mDbManager;
    }

    /**
     * Returns null in three cases: no database, no activated serial stored, or no attached
     * accessory whose serial matches it.
     */
    public static AccessoryData getActivatedAccessory2() {
        getLogUtil();
        DatabaseManager dbManager = getDbManager();
        if(dbManager == null) {
            Logger.error("ActivationPolicy", "failed to get an instance of db");
            return null;
        }
        Logger.debug("ActivationPolicy", "getActivatedAccessory()");

        String activatedAccSerial = dbManager.getActivatedAccessorySerial();
        if(activatedAccSerial == null) {
            Logger.debug("ActivationPolicy", "[There is no activated accessory]");
            return null;
        }

        AccessoryData activatedAccessory = null;

        int serviceId = 0;
        int serviceType = 0;
        String serialNo = null;
        boolean isMultiResolution = false;
        String serviceName = null;
        String contentType = null;
        long featureState = 0;
        long timeStamp = -1;
        long supportedFeature = 0;

        Collection<AccessoryColumns> listAttachedAcc = dbManager.getAttachedAccessoryInfos(true);
        for(AccessoryColumns acc : listAttachedAcc) {
            serviceId = acc.mServiceId;
            serialNo = acc.mSerialNumber;
            timeStamp = acc.attachedTimestamp;
            featureState = dbManager.getFeatureState(serialNo);
            supportedFeature = dbManager.getSupportedFeature(serviceId);
            serviceType = dbManager.getServiceType(serviceId);
            serviceName = dbManager.getServiceName(serviceId);
            contentType = dbManager.getContentType(serviceId);
            isMultiResolution = dbManager.isMultiResolutionEnabled(serviceId);
            String contentVersion = dbManager.getContentVersion(serviceId);

            // Logging happens before the match check, so every attached accessory scanned up to
            // the match is logged, with the serial masked; contentVersion is read only for this
            // log.
            Logger.info("ActivationPolicy", " - serviceId : 0x%08x", Logger.toInteger(serviceId));
            Logger.info("ActivationPolicy", " - serialNo : " + Logger.mask(serialNo));
            Logger.info("ActivationPolicy", " - serviceType : " + serviceType);
            Logger.info("ActivationPolicy", " - serviceName : " + serviceName);
            Logger.info("ActivationPolicy", " - contentType : " + contentType);
            Logger.info("ActivationPolicy", " - multiResolution : " + isMultiResolution);
            Logger.info("ActivationPolicy", " - contentVer : " + contentVersion);
            Logger.info("ActivationPolicy", " - timeStamp : " + timeStamp);
            Logger.info("ActivationPolicy", " - state : " + Long.toBinaryString(featureState));
            Logger.info("ActivationPolicy", " - supportFeature : " + Long.toBinaryString(supportedFeature));

            // On a match the loop ends with the locals still holding that accessory's values,
            // which the builder below uses.
            if(activatedAccSerial.equalsIgnoreCase(serialNo)) {
                Logger.info("ActivationPolicy", "[Detected Activated Acc]");
                break;
            }

            // Resetting after each non-match means that if the loop runs out, timeStamp is back at
            // -1. For example, with two attached accessories and neither matching, the second
            // reset leaves -1 and null is returned.
            serviceId = 0;
            serviceType = 0;
            serialNo = null;
            isMultiResolution = false;
            serviceName = null;
            contentType = null;
            featureState = 0;
            timeStamp = -1;
            supportedFeature = 0;
        }
        // -1 serves as the no-match marker, so a matched accessory whose stored attachedTimestamp
        // is itself -1 would also produce null.
        if(timeStamp != -1) {
            AccessoryData.AccessoryDataBuilder builder = new AccessoryData.AccessoryDataBuilder().setServiceType(serviceType)
                    .setServiceId(serviceId)
                    .setSerialNumber(serialNo)
                    .contentType(contentType)
                    .setReadyFlag(isMultiResolution);
            // Feature state and supported features go into the builder's internal state before
            // build; the service name is applied to the built object afterwards.
            AccessoryData.InternalState.setFeatureState(builder.internalState, featureState);
            AccessoryData.InternalState.setSupportedFeature(builder.internalState, supportedFeature);
            activatedAccessory = AccessoryData.AccessoryDataBuilder.setServiceName(builder.build(), serviceName);
        }
        return activatedAccessory;
    }

    /**
     * Applies the hide-on-lock-screen setting first, then returns the activated accessory only if
     * bit value 2 is set in its feature state. For example, state 0b110 returns the accessory and
     * 0b101 returns null.
     */
    public static AccessoryData getLockActivatedAccessory2() {
        getLogUtil();
        Logger.info("ActivationPolicy", "getLockActivatedAccessory()");

        SettingPreferenceUtil.applyHideOnLockScreen();
        AccessoryData activatedAccessory = getActivatedAccessory2();
        if(activatedAccessory == null) {
            return null;
        }

        if(BitFlags.hasAnyBits(AccessoryData.InternalState.getFeatureState(activatedAccessory.internalState), 2L)) {
            return activatedAccessory;
        } else {
            return null;
        }
    }

    /**
     * Returns false without touching anything when the database is missing or the serial is null;
     * otherwise returns the result of the final setActivatedAcc write.
     */
    public static boolean setActivatedAccessory(String serialNumber, boolean activated) {
        getLogUtil();
        Context context = AppContextHolder.getContext();
        final DatabaseManager dbManager = getDbManager();
        if(dbManager == null) {
            Logger.error("ActivationPolicy", "failed to get an instance of db");
            return false;
        }

        if(serialNumber == null) {
            Logger.error("ActivationPolicy", "Illegal Arguments. Serialnumber is null");
            return false;
        }

        // Deactivating removes the theme-update notification and the regular notification for this
        // serial, each only if it is showing.
        if(!activated) {
            if(NotificationHelper2.isThemeUpdateNotificationShowing(context, serialNumber)) {
                NotificationHelper2.removeNotificationForThemeUpdate(context, serialNumber);
            }

            if(NotificationHelper2.isNotificationShowing(context, serialNumber)) {
                NotificationHelper2.removeNotification(context, serialNumber);
            }
        }

        // Each pass re-reads all serials and clears the flag on those still activated, removing
        // their notification first. A failed clear ends the pass early and starts another, for up
        // to three passes. After three failed passes the method still goes on to write the new
        // serial. A target serial that is already activated is cleared here and set again below.
        if(activated) {
            // Deactivate previously activated accessories, up to 3 attempts
            for(int retryCount = 0; retryCount < 3; retryCount++) {
                getLogUtil();
                boolean successToClearDeactivation = true;
                List<String> listSerials = dbManager.getSerialNumbers(false);
                if(listSerials.size() > 0) {
                    for(String deacSerial : listSerials) {
                        if(dbManager.isActivatedAcc(deacSerial)) {
                            NotificationHelper2.removeNotification(context, deacSerial);
                            if(!dbManager.setActivatedAcc(deacSerial, 0)) {
                                Logger.error("ActivationPolicy", "failed to clear activated acc");
                                successToClearDeactivation = false;
                                break;
                            }
                        }
                    }
                } else {
                    Logger.info("ActivationPolicy", "There is no acc");
                }
                if(successToClearDeactivation) {
                    break;
                }
            }
        }

        Logger.info("ActivationPolicy", "set Activated acc : %s, %s", Logger.mask(serialNumber), activated);
        // Stores 1 for activated and 0 for deactivated.
        return dbManager.setActivatedAcc(serialNumber, activated ? 1 : 0);
    }
}
