/*
 * Fetches one accessory's service data through NetworkChecker and copies it into database rows for
 * that service id. execute passes a ContentInitCallback bound to this object; on success, that
 * callback sets contentInfo and calls the four update methods. Each update method reads
 * contentInfo, so none may run before it is set. Theme state, policy and terms URLs, and content
 * end go into service columns. Expiry, serial number and resource id go into accessory columns,
 * and location support is kept as the 64 bit of the supported-feature mask.
 */
package com.samsung.android.mateagent.setup.update.task;

import com.samsung.android.mateagent.model.flags.BitFlagHelper;
import com.samsung.android.mateagent.setup.datasource.NetworkChecker;
import com.samsung.android.mateagent.setup.datasource.model.InitDataState;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.ColumnsService;
import com.samsung.android.matecommon.model.database.DatabaseManager;

public final class ContentInitializer {
    private BitFlagHelper serviceInfo;
    Logger mLogUtil;
    DatabaseManager mDbManager;
    public int mServiceId;
    public final String mSerialNumber;
    String mResourceId;
    final UpdateCallback callback;
    public final NetworkChecker contentRequest;
    /**
     * Null until ContentInitCallback assigns it, which happens before any update method is called.
     */
    InitDataState contentInfo;

    public ContentInitializer(Logger logUtil, DatabaseManager dbManager, BitFlagHelper bitFlagHelper,
                              int serviceId, String serialNumber, String resourceId, NetworkChecker ocfNetwork, UpdateCallback updateCallback) {
        this.mLogUtil = logUtil;
        this.mDbManager = dbManager;
        this.serviceInfo = bitFlagHelper;
        this.mServiceId = serviceId;
        this.mSerialNumber = serialNumber;
        this.mResourceId = resourceId;
        this.contentRequest = ocfNetwork;
        this.callback = updateCallback;
    }

    /**
     * Requests the service policy and resource info for this accessory; ContentInitCallback
     * writes them to the database and reports the result.
     */
    public final void execute() {
        contentRequest.fetchDeviceInfo(mServiceId, mSerialNumber, new ContentInitCallback(this));
    }

    void updatePolicyAndTerms() {
        Logger.info("fupdate_ContentInit", "updatePolicyAndTerms()");
        String cpUrlPolicy = contentInfo.cpUrlPP;
        String cpUrlTerms = contentInfo.cpUrlTnC;
        // Stored as 1 or 0 in the state_theme column.
        int themeState = contentInfo.isThemeRequired ? 1 : 0;
        ColumnsService columns = new ColumnsService();
        columns.mLogUtil = mLogUtil;
        // Service columns are passed in the first argument slot of upsertColumns and accessory
        // columns in the second (see updateAccExpiredTime); the unused slots are null.
        mDbManager.upsertColumns(columns.setStateTheme(themeState).setServiceId(mServiceId)
                .setCpUrlPolicy(cpUrlPolicy).setCpUrlTerms(cpUrlTerms), null, null);
    }

    void updateAccExpiredTime() {
        long expiredTime = contentInfo.expirationTime;
        Logger.info("fupdate_ContentInit", "updateAccExpiredTime : " + expiredTime);
        AccessoryColumns columns = new AccessoryColumns();
        columns.mLogUtil = mLogUtil;
        // One expiry value is written both as the local and the server expiry timestamp, together
        // with this accessory's serial number and server resource id.
        columns.setServiceId(mServiceId).setExpiredTimestamp(expiredTime).setServerExpiredTimestamp(expiredTime)
                .setSerialNumber(mSerialNumber).setServerResourceId(mResourceId);
        mDbManager.upsertColumns(null, columns, null);
    }

    void updateContentEndTime() {
        String contentEndTime = contentInfo.contentEnd;
        Logger.info("fupdate_ContentInit", "updateContentEndTime : " + contentEndTime);
        ColumnsService columns = new ColumnsService();
        columns.mLogUtil = mLogUtil;
        // The server's content end is written both as contentEnd and as serverContentEnd.
        mDbManager.upsertColumns(columns.setServiceId(mServiceId).setContentEnd(contentEndTime)
                .setServerContentEnd(contentEndTime), null, null);
    }

    void updateLocationFeature() {
        long supportedFeature = mDbManager.getSupportedFeature(mServiceId);
        // The mask is written only when the stored location bit disagrees with the server.
        // Example: the stored mask has 64 set and the server reports no location support, so
        // clearBits removes 64 and the new mask is saved; when both agree, nothing is written.
        if (BitFlagHelper.hasBit64(supportedFeature) != contentInfo.locationSupported) {
            // 64 is the location feature bit
            long updatedFeature;
            if (contentInfo.locationSupported) {
                updatedFeature = BitFlagHelper.setBits(supportedFeature, 64L);
            } else {
                updatedFeature = BitFlagHelper.clearBits(supportedFeature, 64L);
            }
            Logger.info("fupdate_ContentInit", "updateLocationFeature on supportedFeature : %s", Long.toBinaryString(updatedFeature));
            mDbManager.setSupportedFeature(mServiceId, updatedFeature);
        }
    }
}
