package com.samsung.android.mateagent.viewer.data;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.matecommon.model.database.DatabaseManager;

/**
 * Fields are public and mutable; every caller reads and writes the same shared instance.
 */
public final class ContentsServiceInfo {
    public String mServiceDescription;
    public String mServiceIcon;
    public String mServiceName;
    public String mResourceId;
    public int mServiceId;
    public int mServiceType;
    public String serialNo;
    /**
     * Title of the content collection, as the content list last loaded it.
     */
    public String title;
    private static ContentsServiceInfo instance;

    public static ContentsServiceInfo getInstance() {
        if (instance == null) {
            instance = new ContentsServiceInfo();
        }

        return instance;
    }

    private ContentsServiceInfo() {
    }

    /**
     * Takes the accessory a viewer screen was started for. The resource id of its content comes
     * from the accessory database; a missing service type or name is read there too. Returns false,
     * leaving the fields as they were, when the service id or serial number is missing or the
     * accessory is not registered.
     */
    public final boolean init(int serviceType, int serviceId, String serialNumber, String serviceName, Context context) {
        if (serviceId <= 0 || TextUtils.isEmpty(serialNumber)) {
            return false;
        }
        DatabaseManager dbManager = DbManagerProvider.getDbManager(context);
        String resourceId = dbManager != null ? dbManager.getServerResourceId(serviceId, serialNumber) : null;
        if (TextUtils.isEmpty(resourceId)) {
            return false;
        }
        this.mServiceType = serviceType != -1 ? serviceType : dbManager.getServiceType(serviceId);
        this.mServiceId = serviceId;
        this.serialNo = serialNumber;
        this.mServiceName = serviceName != null ? serviceName : dbManager.getServiceName(serviceId);
        this.mResourceId = resourceId;
        return true;
    }
}
