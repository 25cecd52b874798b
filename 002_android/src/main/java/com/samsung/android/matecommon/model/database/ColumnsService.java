/*
 * Holds one service row as ContentValues plus mirror fields. It is filled either by chained
 * setters after the no-arg constructor or all at once by the long constructor. Each setter writes
 * the field and its key only when the input passes its check, and otherwise logs a warning. None
 * of them throws, so a row may lack any rejected column. Only service_id and cp_service_id are
 * declared to RecordBase for encryption.
 */
package com.samsung.android.matecommon.model.database;

import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.PackageUtil;

import java.util.Locale;

public final class ColumnsService extends RecordBase {
    int mServiceId;
    int mServiceType;
    private String cpServiceId;
    private int stateTheme;
    private String cpUrlPolicy;
    private String cpUrlTerms;
    private String cpName;
    private String contentVer;
    private String contentType;
    private String contentStart;
    private String contentEnd;
    private int stateExpired;
    private String serverContentVer;
    private String serverContentStart;
    private String serverContentEnd;
    private int serverStateExpired;
    private long serverUpdatedTimestamp;
    private String serviceName;
    private long supportedFeature;
    private long serviceRefreshTimestamp;
    private String serverPortalVersion;
    private int stateMultiResolution;

    public Logger mLogUtil = new Logger();

    /**
     * Fields start at -1, 0 or null. Like the other record types, these values stay out of values
     * until a setter runs.
     */
    public ColumnsService() {
        values.clear();

        // no service assigned yet
        mServiceId = 16777215;
        mServiceType = 0;
        cpServiceId = null;
        stateTheme = -1;
        cpUrlPolicy = null;
        cpUrlTerms = null;
        cpName = null;
        contentVer = null;
        contentType = null;
        contentStart = null;
        contentEnd = null;
        serverContentVer = null;
        serverContentStart = null;
        serverContentEnd = null;
        serverStateExpired = -1;
        stateExpired = -1;
        serverUpdatedTimestamp = -1;
        supportedFeature = -1;
        stateMultiResolution = 0;
    }

    /**
     * Parameters map to columns under other names: cpPrivPolicy to cp_url_policy, cpTnc to
     * cp_url_terms, svrConTime to server_updated_timestamp, echoVersion to server_portal_ver, and
     * themeUpdatedVer to theme_updated_version. Both expiry states are written as 1 whatever is
     * passed, and the expiry arguments are not read.
     */
    public ColumnsService(int serviceId, int type, String cpServiceIdArg, int themeState,
                          String cpPrivPolicy, String cpTnc, String cpNameArg, String conVer,
                          String conType, String conStart, String conEnd,
                          int svrConExpired, String svrConVer, String svrConStart,
                          String svrConEnd,
                          int conExpired, long svrConTime, String echoVersion,
                          String serviceNameArg, long serviceRefresh, long supportedFeatureArg,
                          String themeUpdatedVer,
                          boolean stateMultiResolutionArg) {
        // An invalid service id or type only logs, so construction always finishes. setServiceType
        // delegates its range check to MateData.isKnownTypeAndRange.
        this.setServiceId(serviceId).setServiceType(type);

        // A null provider id, name or content field leaves its key absent and its field null.
        if (cpServiceIdArg != null) {
            values.put("cp_service_id", cpServiceIdArg);
            cpServiceId = cpServiceIdArg;
        } else {
            Logger.warn("ColsService", "setCpServiceId parameter is null");
        }
        this.setStateTheme(themeState).setCpUrlPolicy(cpPrivPolicy)
                .setCpUrlTerms(cpTnc);

        if (cpNameArg != null) {
            values.put("cp_name", cpNameArg);
            cpName = cpNameArg;
        } else {
            Logger.warn("ColsService", "setCpName parameter is null");
        }

        /* ContentVersion */
        if (conVer != null) {
            contentVer = conVer;
            values.put("content_ver", contentVer);
        } else {
            Logger.warn("ColsService", "setContentVer param is null");
        }

        /* ContentType */
        if (conType != null) {
            contentType = conType;
            values.put("content_type", contentType);
        } else {
            Logger.warn("ColsService", "setContentType param is null");
        }

        /* ContentStart */
        if (conStart != null) {
            contentStart = conStart;
            values.put("content_start", contentStart);
        } else {
            Logger.warn("ColsService", "setContentStart param is null");
        }

        /* ContentEnd */
        this.setContentEnd(conEnd);

        /* ContentExpiredState is always stored as 1 */
        if (isValidValue("state_expired", 1)) {
            stateExpired = 1;
            values.put("state_expired", 1);
        } else {
            Logger.warn("ColsService", "setStateExpired wrong parameter [%d]",
                    1);
        }

        // The server expiry state is fixed at 1, which passes the state_expired check of {0,1}.
        this.setServerContentVer(svrConVer).setServerContentStart(svrConStart)
                .setServerContentEnd(svrConEnd).setServerStateExpired(1)
                .setServerUpdatedTimestamp(svrConTime)
                .setServerPortalVersion(echoVersion);

        /* ServiceName */
        if (serviceNameArg != null) {
            serviceName = serviceNameArg;
            values.put("service_name", serviceName);
        } else {
            Logger.warn("ColsService", "setServiceName param is null");
        }

        /* Service Refresh Timestamp */
        serviceRefreshTimestamp = serviceRefresh;
        values.put("service_refresh_timestamp", serviceRefreshTimestamp);

        /* Supported Feature */
        this.setSupportedFeature(supportedFeatureArg);

        // theme updated version is stored as "8" at most
        if (PackageUtil.compareVersion(
                themeUpdatedVer,
                "8", 1) > 0) {
            // When compareVersion reports a positive result against "8", the stored value is
            // replaced by "8". Otherwise themeUpdatedVer is put as given, including null.
            values.put("theme_updated_version",
                    "8");
        } else {
            values.put("theme_updated_version", themeUpdatedVer);
        }

        // The boolean is stored as 1 or 0 so the column holds an int.
        stateMultiResolution = (stateMultiResolutionArg == true)
                ? 1 : 0;
        values.put("state_multi_resolution", stateMultiResolution);
    }

    public final ColumnsService setServiceId(int serviceId) {
        if (MateData.isValidServiceId(serviceId)) {
            values.put("service_id", serviceId);
            mServiceId = serviceId;
        } else {
            // Only a masked form of a rejected id is logged.
            Logger.warn("ColsService", "setServiceId wrong parameter 0x%x",
                    Logger.maskCode(serviceId));
        }
        return this;
    }

    public final ColumnsService setServiceType(int type) {
        if (MateData.isKnownTypeAndRange(type)) {
            values.put("service_type", type);
            mServiceType = type;
        } else {
            Logger.warn("ColsService", "setServiceType wrong parameter [%d]", type);
        }
        return this;
    }

    //////////////////////////////////////////////////////////////////////////

    @Override
    protected final String[] getColumnNames() {
        return columnNames;
    }

    @Override
    protected final Class getColumnType(int columnId) {
        if (columnId >= 0 && columnId < columnTypes.length)
            return columnTypes[columnId];
        else
            return null;
    }

    /**
     * Pairs by index with columnTypes: service_id is read as an int and cp_service_id as a String
     * before RecordBase encrypts them.
     */
    private static final String[] columnNames = {
            "service_id",
            "cp_service_id"
    };

    private static final Class<?>[] columnTypes = {
            int.class,
            String.class
    };

    private static final int[] stateExpiredValues = {
            0,
            1
    };

    private static final int[] stateThemeValues = {
            0,
            1
    };

    /**
     * state_theme and state_expired both accept only 0 or 1, and server_state_expired is checked
     * against the state_expired set. For example, ("state_theme", 2) finds no match and returns
     * false, as does any unknown criterion.
     */
    private static boolean isValidValue(String values, int value) {
        String[] criterias = {
                "state_theme",
                "state_expired"
        };
        int[][] valueSet = {
                stateThemeValues,
                stateExpiredValues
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
     * A rejected state keeps the field at its prior value, which is -1 after the no-arg
     * constructor.
     */
    public final ColumnsService setStateTheme(int state) {
        if (isValidValue("state_theme", state)) {
            values.put("state_theme", state);
            stateTheme = state;
        } else {
            Logger.warn("ColsService", "setStateTheme wrong parameter [%d]", state);
        }
        return this;
    }

    public final ColumnsService setCpUrlPolicy(String cpLinkPolicy) {
        if (cpLinkPolicy != null) {
            values.put("cp_url_policy", cpLinkPolicy);
            cpUrlPolicy = cpLinkPolicy;
        } else {
            Logger.warn("ColsService", "setCpLinkPolicy parameter is null");
        }
        return this;
    }

    public final ColumnsService setCpUrlTerms(String cpLinkTerms) {
        if (cpLinkTerms != null) {
            values.put("cp_url_terms", cpLinkTerms);
            cpUrlTerms = cpLinkTerms;
        } else {
            Logger.warn("ColsService", "setCpUrlTerms parameter is null");
        }
        return this;
    }

    @Override
    public final String toString() {
        // Uses the default locale with 19 placeholders matching the 19 arguments. The service id
        // is masked, the type is printed as 4 hex digits, and the provider fields are abbreviated,
        // while the content strings appear as stored.
        return String.format(Locale.getDefault(),
                "%d | 0x%08x | 0x%04x | %s | %d | " +
                        " %s | %s | %s | %s | %s | %s | %s | %d | %s | %s | %s | %d | %d | %d",
                recordType,
                Logger.maskCode(mServiceId),
                mServiceType,
                Logger.abbreviateString(cpServiceId),
                stateTheme,
                Logger.abbreviateString(cpUrlPolicy),
                Logger.abbreviateString(cpUrlTerms),
                Logger.abbreviateString(cpName),
                contentVer,
                contentType,
                contentStart,
                contentEnd,
                stateExpired,
                serverContentVer,
                serverContentStart,
                serverContentEnd,
                serverStateExpired,
                serverUpdatedTimestamp,
                stateMultiResolution);
    }

    public final ColumnsService setContentEnd(String contentEndArg) {
        if (contentEndArg != null) {
            contentEnd = contentEndArg;
            values.put("content_end", contentEnd);
        } else {
            Logger.warn("ColsService", "setContentEnd param is null");
        }
        return this;
    }

    public final ColumnsService setServerContentVer(String svrConVer) {
        if (svrConVer != null) {
            serverContentVer = svrConVer;
            values.put("server_content_ver", serverContentVer);
        } else {
            Logger.warn("ColsService", "setServerContentVer param is null");
        }
        return this;
    }

    public final ColumnsService setServerContentStart(String svrConStart) {
        if (svrConStart != null) {
            serverContentStart = svrConStart;
            values.put("server_content_start", serverContentStart);
        } else {
            Logger.warn("ColsService", "setServerContentStart param is null");
        }
        return this;
    }

    public final ColumnsService setServerContentEnd(String svrConEnd) {
        if (svrConEnd != null) {
            serverContentEnd = svrConEnd;
            values.put("server_content_end", serverContentEnd);
        } else {
            Logger.warn("ColsService", "setServerContentEnd param is null");
        }
        return this;
    }

    public final ColumnsService setServerStateExpired(int svrConExpired) {
        if (isValidValue("state_expired", svrConExpired)) {
            serverStateExpired = svrConExpired;
            values.put("server_state_expired", serverStateExpired);
        } else {
            Logger.warn("ColsService", "setServerStateExpired wrong parameter [%d]",
                    svrConExpired);
        }
        return this;
    }

    /**
     * No range check is made, so negative values are stored as given.
     */
    public final ColumnsService setSupportedFeature(long supportedFeatureArg) {
        supportedFeature = supportedFeatureArg;
        values.put("supported_feature", supportedFeature);

        return this;
    }

    /**
     * Unchecked, so -1 or any other long is stored.
     */
    public final ColumnsService setServerUpdatedTimestamp(long svrUpdatedTime) {
        serverUpdatedTimestamp = svrUpdatedTime;
        values.put("server_updated_timestamp", serverUpdatedTimestamp);
        return this;
    }

    /**
     * The value lands in the server_portal_ver column.
     */
    public final ColumnsService setServerPortalVersion(String mateResVer) {
        if (mateResVer != null) {
            serverPortalVersion = mateResVer;
            values.put("server_portal_ver", serverPortalVersion);
        } else {
            Logger.warn("ColsService", "setServerPortalVer param is null");
        }
        return this;
    }
}
