/*
 * Implements ExpiryChecker with only the checks that need no stored registration result and no
 * preferences: the removal window, expiry and job scheduling. isExpiryStateChanged and
 * isNeedExpirationNotice always return false. showExpirationNotice, removeExpiredService and
 * setResRegisterLastResult do nothing. setServiceInfo must run first, because the other working
 * methods read the subscription and serial number it stores.
 */
package com.samsung.android.mateagent.setup.expiry;

import android.content.Context;
import android.os.PersistableBundle;

import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.setup.remove.RemoveExpiredAccScheduler;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.logic.services.subscription.SubscriptionInfo;

import java.util.List;
import java.util.TimeZone;

public final class ExpiryPreChecker implements ExpiryChecker {
    private static final String TAG = "SvcExpirePreCheck";
    private Logger mLogUtil = new Logger();
    private Context mContext;
    private SubscriptionInfo serviceInfo;
    private int mServiceId;
    private String serialNumber;

    public ExpiryPreChecker(Context context) {
        mContext = context;
    }

    @Override
    public void setServiceInfo(List<SubscriptionInfo.Attribute> serviceList, int tempServiceId, String serialNo) {
        serviceInfo = new SubscriptionInfo(serviceList);
        mServiceId = tempServiceId;
        serialNumber = serialNo;
    }

    @Override
    public boolean isRemovalRequired() {
        // Same rule as the post-registration checker: three days or less remaining, and no job yet
        // exists under the serial's hash.
        boolean result = false;
        // 4320 minutes = 3 days
        if (getRemainingMinutes() <= 4320L &&
                !RemoveExpiredAccScheduler.isScheduleJobExist(mContext, serialNumber.hashCode())) {
            result = true;
        }
        return result;
    }

    private long getRemainingMinutes() {
        // Milliseconds truncated to whole minutes, and the smaller of service and content is
        // returned.
        long remainingMinGepp = Math.round(serviceInfo.serviceRemain / 60000L);
        long remainingMinCepp = Math.round(serviceInfo.contentRemain / 60000L);

        return remainingMinGepp < remainingMinCepp ? remainingMinGepp : remainingMinCepp;
    }

    @Override
    public boolean isExpiryStateChanged() {
        return false;
    }

    @Override
    public boolean isExpired() {
        long remainingMinGepp = serviceInfo.serviceRemain;
        long remainingMinCepp = serviceInfo.contentRemain;
        long cepp = serviceInfo.contentEnd;
        TimeZone timeZone = TimeZone.getDefault();
        // Raw offset plus the zone's DST amount, added whether or not daylight time applies right
        // now. Example: a +1 h zone with 1 h DST gives +2 h all year.
        long offset = timeZone.getRawOffset() + timeZone.getDSTSavings();
        // A content end earlier than now plus that offset reports expiry at once, before the
        // remaining values are checked.
        if (cepp < (System.currentTimeMillis() + offset)) {
            return true;
        }

        final boolean isExpired;
        // Otherwise the rule is the same as the post-registration check: content only when
        // DeviceInfo2.isCeppOnly is true, else the smaller remaining value must exceed zero.
        if (DeviceInfo2.isCeppOnly(mContext)) {
            isExpired = remainingMinCepp <= 0;
        } else {
            isExpired = (remainingMinGepp > remainingMinCepp ? remainingMinCepp : remainingMinGepp) <= 0;
        }
        return isExpired;
    }

    @Override
    public boolean isNeedExpirationNotice() {
        return false;
    }

    @Override
    public void showExpirationNotice() {
        // no implementation
    }

    @Override
    public String getServiceName() {
        return serviceInfo.serviceName;
    }

    @Override
    public void removeExpiredService() {
        // no implementation
    }

    @Override
    public void scheduleExpiryJob() {
        Logger.d(TAG, "scheduleJobForExpiringAcc()");
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("serialNo", serialNumber);
        bundle.putInt("svcId", mServiceId);

        // The delay is the truncated minute count converted back to milliseconds. The job id is
        // the serial's hash, matching isRemovalRequired.
        RemoveExpiredAccScheduler.scheduleJob(mContext, bundle, serialNumber.hashCode(),
                getRemainingMinutes() * 60000L);
    }

    @Override
    public void setResRegisterLastResult(String resRegisterResult) {

    }

}
