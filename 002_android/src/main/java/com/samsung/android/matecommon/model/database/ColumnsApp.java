/*
 * Holds one installed-app row as ContentValues plus mirror fields. It follows the same pattern as
 * the other record types: an empty map, -1 or null fields, and chained setters that validate their
 * input. Every setter only logs a warning when it rejects a value, and none of them throws. The
 * alias methods forward to the four setters unchanged. Package name, fingerprint and service id
 * are the columns RecordBase may encrypt on export.
 */
package com.samsung.android.matecommon.model.database;

import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;

public final class ColumnsApp extends RecordBase {
    int appType;
    private String fingerprint;
    private int stateInstall;
    int mServiceId;

    String mPackageName;

    public ColumnsApp() {
        values.clear();
        // The -1 and null values mark fields that no setter has filled yet. They are never put
        // into values.
        stateInstall = -1;

        appType = -1;
        fingerprint = null;
        mPackageName = null;

        // no service assigned yet
        mServiceId = 16777215;
        return;
    }

    //////////////////////////////////////////////////////////////////////////

    private static final int[] appTypeValues = {
        100,
        101,
        102,
        103,
        104,
    };

    private static final int[] stateInstallValue = {
        0,
        1,
        2
    };

    /**
     * Chooses the value set by the criterion's position: app_type accepts 100 to 104, and
     * state_install accepts 0 to 2. For example, ("app_type", 105) scans all five entries, breaks
     * and returns false. Any other criterion name also returns false.
     */
    private static boolean isValidValue(String values, int value) {
        String[] criterias = {
            "app_type",
            "state_install"
        };
        int[][] valueSet = {
            appTypeValues,
            stateInstallValue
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

    @Override
    protected final String[] getColumnNames() {
        return columnNames;
    }

    @Override
    protected final Class getColumnType(int columnId) {
        // A null result makes RecordBase skip the column during encryption.
        if (columnId >= 0 && columnId < columnTypes.length)
            return columnTypes[columnId];
        else
            return null;
    }

    private static final String[] columnNames = {
        "package_name",
        "fingerprint",
        "service_id"
    };

    private static final Class<?>[] columnTypes = {
        String.class,
        String.class,
        int.class
    };

    /**
     * A rejected type keeps any earlier accepted value in both the field and the map.
     */
    public final ColumnsApp setAppType(int type) {
        if (isValidValue("app_type", type)) {
            values.put("app_type", type);
            appType = type;
        } else {
            Logger2.logWarnNoFile("ColsApp",
                "setAppType wrong parameter [%d]", type);
        }
        return this;
    }

    public final ColumnsApp setPackageName(String packageName) {
        if (packageName != null) {
            values.put("package_name", packageName);
            mPackageName = packageName;
        } else {
            Logger2.logWarnNoFile("ColsApp",
                "setPackageName wrong parameter is null");
        }
        return this;
    }

    public final ColumnsApp setFingerprint(String fingerprint1) {
        if (fingerprint1 != null) {
            values.put("fingerprint", fingerprint1);
            fingerprint = fingerprint1;
        } else {
            Logger2.logWarnNoFile("ColsApp",
                "setFingerprint wrong parameter is null");
        }
        return this;
    }

    public final ColumnsApp setStateInstall(int state) {
        if (isValidValue("state_install", state)) {
            values.put("state_install", state);
            stateInstall = state;
        } else {
            Logger2.logWarnNoFile("ColsApp",
                "setStateInstall wrong parameter [%d]", state);
        }
        return this;
    }

    /**
     * Unlike AccessoryColumns, an invalid id only logs a masked warning, so the row may lack
     * service_id.
     */
    public final ColumnsApp setServiceId(int serviceId) {
        if (MateData.isValidServiceId(serviceId)) {
            values.put("service_id", serviceId);
            mServiceId = serviceId;
        } else {
            Logger2.logWarnNoFile("ColsApp",
                "setServiceId wrong parameter [0x%x]", Logger2.maskCode(serviceId));
        }
        return this;
    }

    // The names the setup and theme writers call: the app type (category), the package name
    // (value), the install state (auth type, status) and the fingerprint (contents id, name).
    public final ColumnsApp appType(int type) { return setAppType(type); }
    public final ColumnsApp setCategory(int type) { return setAppType(type); }
    public final ColumnsApp appValue(String packageName) { return setPackageName(packageName); }
    public final ColumnsApp authType(int state) { return setStateInstall(state); }
    public final ColumnsApp setStatus(int state) { return setStateInstall(state); }
    public final ColumnsApp serviceId(int serviceId) { return setServiceId(serviceId); }
    public final ColumnsApp contentsId(String fingerprint1) { return setFingerprint(fingerprint1); }
    public final ColumnsApp setName(String fingerprint1) { return setFingerprint(fingerprint1); }

    //////////////////////////////////////////////////////////////////////////

    @Override
    public final String toString() {
        // The service id here is printed unmasked as 8 hex digits.
        return Logger2.formatMessage("%d | %d | %s | %d | %s | 0x%08x",
            this.recordType, appType, fingerprint, stateInstall,
            fingerprint, mServiceId);
    }
}
