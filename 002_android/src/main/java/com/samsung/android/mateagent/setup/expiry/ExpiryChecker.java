/*
 * Defines the expiry checks for one subscribed accessory. setServiceInfo loads its subscription
 * attributes, service id and serial number, and the other methods query expiry or act on it. The
 * implementations shown read that stored state, so setServiceInfo comes first.
 */
package com.samsung.android.mateagent.setup.expiry;

import com.samsung.android.matecommon.model.logic.services.subscription.SubscriptionInfo;

import java.util.List;

public interface ExpiryChecker {

    void setServiceInfo(List<SubscriptionInfo.Attribute> serviceList, int tempServiceId, String serialNo);

    boolean isRemovalRequired();

    boolean isExpiryStateChanged();

    boolean isNeedExpirationNotice();

    boolean isExpired();

    void showExpirationNotice();

    String getServiceName();

    void removeExpiredService();

    void scheduleExpiryJob();

    void setResRegisterLastResult(String resRegisterResult);
}
