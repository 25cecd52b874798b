/*
 * Holds one accessory row as ContentValues keyed by column name, with most columns mirrored in
 * typed fields that toString and direct field reads use. The no-arg constructor starts from an
 * empty map with -1 or 0 fields, and chained setters then add keys one at a time. Most setters
 * check their input and, on rejection, log a warning and leave both the key and the field
 * untouched. setServiceId instead throws. Only the serial number, server resource id and service
 * id are declared to RecordBase, so those are the only columns it may encrypt on export.
 */
package com.samsung.android.matecommon.model.database;

import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.Locale;

public final class AccessoryColumns extends RecordBase {
    /**
     * Mirrors the serial_number key; stays null when the serial number is rejected.
     */
    public String mSerialNumber;

    private String serverResourceId;
    public int mServiceId;
    public long initTimestamp;
    private boolean attached;
    public long attachedTimestamp;
    public String firmwareVersion;
    private String bleDeviceAddr;
    private int autoLaunch;

    public Logger mLogUtil = new Logger();

    public AccessoryColumns() {
        // The base constructor has just created the map, so a row built this way carries only the
        // keys later setters add.
        values.clear();

        resRegisterLastResult = null;
        resRegisterInitResult = null;
        serverResourceId = null;
        mSerialNumber = null;
        firmwareVersion = null;
        // These -1 and 0 values live only in the fields, not in values, so they show up in
        // toString but are never written to the row.
        serverUpdatedTimestamp = -1;
        serverExpiredTimestamp = -1;
        expiredTimestamp = -1;
        doneTimestamp = -1;
        initTimestamp = -1;
        autoLaunch = -1;
        serverStateExpired = -1;
        stateSetupWizard = -1;
        stateExpired = -1;
        statePush = -1;
        chinaServerRegistered = 0;
        attachedTimestamp = 0;
        // no service assigned yet
        mServiceId = 16777215;
    }

    /**
     * Each argument is written to a column whose name differs from the parameter name: hostState
     * to state_expired, deviceState to state_setup_wizard, serverLoading to server_state_expired,
     * itemSyncTime to expired_timestamp, serverNonSyncTime to server_expired_timestamp,
     * serverAccessoryTime to server_updated_timestamp, svcProperty to state_push,
     * preferredResources and invalidResources to the res_register results, and provisionedCp to
     * blocked_acc. Fields are not preset to -1 here, so a rejected value leaves the Java default
     * of 0 or null.
     */
    public AccessoryColumns(String serialNo, String resourceId, long initTime, long doneTime,
                            long itemSyncTime, int serviceId, int hostState, int deviceState,
                            int preconApp, int serverLoading, long serverNonSyncTime,
                            long serverAccessoryTime, boolean isDeviceAttached, int svcProperty,
                            long featureState, long attachedTime,
                            String preferredResources, String invalidResources, String pairingAddr,
                            String firmVersion, String provisionedCp, int autoLaunch,
                            String bleAddr, int chinaServerRegistered) {
        this.setSerialNumber(serialNo).setServerResourceId(resourceId)
            .setInitTimestamp(initTime);
        values.put("done_timestamp", doneTime);
        doneTimestamp = doneTime;
        // setServiceId throws IllegalArgumentException for an invalid id, so construction stops
        // after the serial, resource id and timestamps have already been put.
        this.setExpiredTimestamp(itemSyncTime).setServiceId(serviceId);

        // The state_expired check accepts only 0 or 1.
        if (isValidValue("state_expired", hostState)) {
            values.put("state_expired", hostState);
            stateExpired = hostState;
        } else {
            Logger.warn("ColsAccessory", "setStateExpired wrong parameter [%d]", hostState);
        }

        // The state_setup_wizard check accepts 0 through 3, so for example 2 is stored and 4 only
        // logs.
        if (isValidValue("state_setup_wizard", deviceState)) {
            values.put("state_setup_wizard", deviceState);
            stateSetupWizard = deviceState;
        } else {
            Logger.warn("ColsAccessory", "setStateSetupWizard wrong parameter [%d]", deviceState);
        }

        // Presets state_push to 0 so the key exists even if svcProperty fails the later check. For
        // example, with svcProperty 5 the second setStatePush only warns and the row keeps 0.
        this.setStatePush(0);

        // server expiry state is validated against the same values as the local one
        if (isValidValue("state_expired", serverLoading)) {
            values.put("server_state_expired", serverLoading);
            serverStateExpired = serverLoading;
        } else {
            Logger.warn("ColsAccessory", "setServerStateExpired wrong parameter [%d]", serverLoading);
        }

        this.setServerExpiredTimestamp(serverNonSyncTime);
        values.put("server_updated_timestamp", serverAccessoryTime);
        serverUpdatedTimestamp = serverAccessoryTime;

        this.setAttached(isDeviceAttached)
            .setStatePush(svcProperty).setFeatureState(featureState)
            .setAttachedTimestamp(attachedTime);

        resRegisterInitResult = preferredResources;
        values.put("res_register_init_result", preferredResources);
        resRegisterLastResult = invalidResources;
        values.put("res_register_last_result", invalidResources);
        // The pairing address, blocked_acc, auto_launch, ble_device_addr and the registration flag
        // below are put without any check, so null or any int is written as given.
        values.put("bt_pairing_address", pairingAddr);
        this.setFirmwareVersion(firmVersion);
        values.put("blocked_acc", provisionedCp);

        // autolaunch
        this.autoLaunch = autoLaunch;
        values.put("auto_launch", this.autoLaunch);

        // ble
        bleDeviceAddr = bleAddr;
        values.put("ble_device_addr", bleDeviceAddr);

        // chinaServerRegistered
        this.chinaServerRegistered = chinaServerRegistered;
        values.put("china_server_registered", this.chinaServerRegistered);
    }

    //////////////////////////////////////////////////////////////////////////

    private static final int[] preAppValues = { 0, 1 };
    private static final int[] SetupWizardValues = { 0, 1, 2, 3 };
    private static final int[] servicePropertyValues = { 0, 1 };

    /**
     * Finds the criterion's position and tests membership in the value set at the same index:
     * "state_expired" uses {0,1}, "state_setup_wizard" uses {0,1,2,3} and "state_push" uses {0,1}.
     * An unknown criterion name returns false. For example, ("state_push", 2) matches index 2,
     * finds no 2 in {0,1}, breaks and returns false.
     */
    private static boolean isValidValue(String values, int value) {
        String[] criterias = { "state_expired",
                               "state_setup_wizard",
                               "state_push" };
        int[][] valueSet = { preAppValues,
                             SetupWizardValues,
                             servicePropertyValues
        };

        for (int i = 0; i < criterias.length; i++) {
            if (criterias[i].equals(values)) {
                for (int j = 0; j < valueSet[i].length; j++) {
                    if (valueSet[i][j] == value) {
                        return true;
                    }
                }
                break;
            }
        }

        return false;
    }

    /**
     * The entries here pair by index with columnTypes, and RecordBase relies on that pairing to
     * decide how to read each value before encrypting it.
     */
    @Override
    protected final String[] getColumnNames() {
        return columnNames;
    }

    @Override
    protected final Class getColumnType(int columnId) {
        // An out-of-range id yields null, which RecordBase matches against neither String nor int,
        // so it leaves that column alone.
        if (columnId >= 0 && columnId < columnTypes.length)
            return columnTypes[columnId];
        else
            return null;
    }

    private static final String[] columnNames = {
        "serial_number",
        "server_resource_id",
        "service_id"
    };

    private static final Class<?>[] columnTypes = {
        String.class,
        String.class,
        int.class
    };

    /**
     * Validity is decided by MateData.isValidSerialNo, and only an abbreviated form of a rejected
     * serial is logged.
     */
    public final AccessoryColumns setSerialNumber(String serialNo) {
        if (MateData.isValidSerialNo(serialNo)) {
            values.put("serial_number", serialNo);
            mSerialNumber = serialNo;
        } else {
            Logger.warn("ColsAccessory", "setSerialNumber wrong parameter [%s]",
                Logger.abbreviateString(serialNo));
        }
        return this;
    }

    public final AccessoryColumns setServerResourceId(String resourceId) {
        if (resourceId != null) {
            values.put("server_resource_id", resourceId);
            serverResourceId = resourceId;
        } else {
            Logger.warn("ColsAccessory", "setStateExpired wrong parameter is null");
        }
        return this;
    }

    public final AccessoryColumns setInitTimestamp(long initTime) {
        values.put("init_timestamp", initTime);
        initTimestamp = initTime;
        return this;
    }

    private long doneTimestamp;

    private long expiredTimestamp;

    public final AccessoryColumns setExpiredTimestamp(long expiredTime) {
        values.put("expired_timestamp", expiredTime);
        expiredTimestamp = expiredTime;
        return this;
    }

    /**
     * Unlike the other setters, a rejected id throws after logging a masked form of it.
     */
    public final AccessoryColumns setServiceId(int serviceId) {
        if (MateData.isValidServiceId(serviceId)) {
            values.put("service_id", serviceId);
            mServiceId = serviceId;
        } else {
            Logger.warn("ColsAccessory", "setServiceId wrong parameter [0x%x]",
                Logger.maskCode(serviceId));
            throw new IllegalArgumentException("wrong service id");
        }
        return this;
    }

    private int stateExpired;

    private int stateSetupWizard;

    private int serverStateExpired;

    private long serverExpiredTimestamp;

    public final AccessoryColumns setServerExpiredTimestamp(long serverExpiredTime) {
        values.put("server_expired_timestamp", serverExpiredTime);
        serverExpiredTimestamp = serverExpiredTime;
        return this;
    }

    private long serverUpdatedTimestamp;

    private int statePush;

    private AccessoryColumns setStatePush(int push) {
        if (isValidValue("state_push", push)) {
            statePush = push;
            values.put("state_push", statePush);
        } else {
            Logger.warn("ColsAccessory", "setStatePush wrong parameter [%d]", push);
        }
        return this;
    }

    public final AccessoryColumns setAttached(boolean isDeviceAttached) {
        attached = isDeviceAttached;
        values.put("state_attached", attached ? 1 : 0);
        return this;
    }

    private long featureState;

    /**
     * Zero is accepted, and only negative flags are rejected with a warning.
     */
    public final AccessoryColumns setFeatureState(long fState) {
        if (fState >= 0) {
            featureState = fState;
            values.put("feature_state", featureState);
        } else {
            Logger.warn("ColsAccessory", "setFeatureState param has error. :: " + fState);
        }

        return this;
    }

    /**
     * Clamps negatives to 0, so -5 is stored as 0 both in the field and in the row.
     */
    public final AccessoryColumns setAttachedTimestamp(long attachedTime) {
        if (attachedTime < 0) {
            attachedTime = 0;
        }

        attachedTimestamp = attachedTime;
        values.put("attached_timestamp", attachedTimestamp);
        return this;
    }

    private String resRegisterInitResult;

    private String resRegisterLastResult;

    /**
     * Accepts null and writes it as-is.
     */
    public final AccessoryColumns setFirmwareVersion(String fwVerion) {
        firmwareVersion = fwVerion;
        values.put("firmware_version", firmwareVersion);
        return this;
    }

    private int chinaServerRegistered;

    //////////////////////////////////////////////////////////////////////////

    @Override
    public final String toString() {
        // Uses the default locale. The serial and resource id are abbreviated and the service id
        // is masked before being printed as 8 hex digits.
        return String.format(Locale.getDefault(),
            "%d | %s | %s | %d | %d | %d | %d | %d | %d | %d | %d | %d | %d | %d | 0x%08x",
            this.recordType,
            Logger.abbreviateString(mSerialNumber), Logger.abbreviateString(serverResourceId),
            initTimestamp, doneTimestamp,
            expiredTimestamp, stateExpired, stateSetupWizard, serverStateExpired,
            serverExpiredTimestamp, serverUpdatedTimestamp, statePush,
            featureState, chinaServerRegistered,
            Logger.maskCode(mServiceId));
    }
}
