/*
 * Plain record of one accessory as the service reports it, read and written directly through
 * package-private fields. The final fields never change after creation, while attached, timestamp,
 * resourceToken and mResourceId are rewritten in place by FslManagerImpl and AccessoryImpl.
 */
package com.samsung.android.sdk.friends.client;

@SuppressWarnings("unused")
public final class AccessoryData2 {
    // unchangeable informations
    final String uniqueId;
    final int mServiceType;
    final int mServiceId;
    final String mSerialNumber;
    @SuppressWarnings("FieldCanBeLocal") private final int flags;

    // changeable informations
    boolean attached;
    String resourceToken;
    long timestamp;
    String mResourceId;

    private AccessoryData2(String uniqueId, int serviceType, int serviceId,
                                 String serialNumber, String token,
                                 String resourceId, long timestamp,
                                 int flags, boolean attached
    ) {
        this.uniqueId = uniqueId;
        this.mServiceType = serviceType;
        this.mServiceId = serviceId;
        this.mSerialNumber = serialNumber;
        this.attached = attached;
        this.resourceToken = token;
        this.timestamp = timestamp;
        this.mResourceId = resourceId;
        this.flags = flags;
    }

    /**
     * The pkgName argument is stored as mResourceId; FslManagerImpl passes its jsonData string in
     * this slot.
     */
    public static AccessoryData2 create(String uniqueId, int serviceType, int serviceId,
                                              String serialNumber, String token,
                                              String pkgName, long timestamp, int flags, boolean isAttached
    ) {
        return new AccessoryData2(uniqueId, serviceType, serviceId, serialNumber, token, pkgName, timestamp, flags, isAttached);
    }
}
