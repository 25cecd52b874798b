package com.samsung.android.mateagent.setup.expiration;

/**
 * Expiration handling for one registered accessory, from the expiration date the resource server
 * reports for it. setExpiration must be called before the other methods.
 */
public interface ExpirationNotifier {

    void setExpiration(String expirationDate, int serviceId, String serialNumber);

    /**
     * True when the expiration is 30 days away or less and no notice was shown for that day yet.
     */
    boolean needsNotification();

    void showNotification();

    /**
     * True when the reported expiration differs from the one saved by the last saveResourceInfo.
     */
    boolean isExpireTimeChanged();

    /**
     * Cancels the pending removal job of this accessory.
     */
    void cancelJob();

    /**
     * True when the expiration is three days away or less and no removal job is pending.
     */
    boolean needsRemoveJob();

    /**
     * Schedules the removal of the accessory's service for the expiration time.
     */
    void scheduleRemoveJob();

    /**
     * Keeps the reported resource entry (JSON) and its expiration for the next check.
     */
    void saveResourceInfo(String resourceJson);
}
