/*
 * Evaluates expiry for one accessory subscription after registration, using the attributes given
 * to setServiceInfo; this must run before the other overrides, all of which read what it stores.
 * Remaining time is the smaller of the service and content remaining values. It drives the
 * three-day removal window and the removal job, which RemoveExpiredAccScheduler keys by the serial
 * number's hash. Notices rely on a per-serial preference string of the form "day:notified":
 * isNeedExpirationNotice decides whether one is due, and showExpirationNotice sends it and marks
 * it. isExpiryStateChanged compares the stored end times against the last registration result in
 * the database, which setResRegisterLastResult writes.
 */
package com.samsung.android.mateagent.setup.expiry;

import android.content.ContentValues;
import android.content.Context;
import android.os.PersistableBundle;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.setup.remove.RemoveExpiredAccScheduler;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.logging.EventLogger;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.subscription.SubscriptionInfo;
import com.samsung.android.matecommon.model.logic.services.subscription.RegisterResponse;
import com.samsung.android.matecommon.model.logic.services.subscription.ResourceInfo;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class ExpiryPostChecker implements ExpiryChecker {
    private static final String TAG = "SvcExpirePostCheck";
    /**
     * Appended to the serial number to form the preference key, so each accessory keeps its own
     * notice record.
     */
    private static final String KEY_SUFFIX_NOTIFIED_DAY_FOR_EXPIRATION = "@notified_day_for_expiration";
    /**
     * Used as a skeleton for getBestDateTimePattern, which reorders these fields for the default
     * locale.
     */
    private static final String DATE_FORMAT_PATTERN = "MMM dd yyyy hh:mm aa";
    private static final String DELIMITER_COLON = ":";
    /**
     * Returned when no record exists: day -1 falls in neither notice range, and the flag reads as
     * not notified.
     */
    private static final String DEFAULT_PREFERENCE = "-1:false";
    private Context mContext;
    private MatePreference prefs;
    private SubscriptionInfo serviceInfo;
    private int mServiceId;
    private String serialNumber;
    private DatabaseManager dbManager;

    public ExpiryPostChecker(Context context) {
        mContext = context;
        prefs = MatePreference.getInstance();
        dbManager = DbManagerProvider.getDbManager(context);
    }

    @Override
    public void setServiceInfo(List<SubscriptionInfo.Attribute> serviceList, int tempServiceId, String serialNo) {
        serviceInfo = new SubscriptionInfo(serviceList);
        mServiceId = tempServiceId;
        serialNumber = serialNo;
    }

    @Override
    public boolean isRemovalRequired() {
        // True when at most three days remain, which includes already expired negative values, and
        // no removal job exists for this serial's hash. Once a job has been scheduled, the check
        // turns false.
        boolean result = false;
        // 4320 minutes = 3 days
        if (getRemainingMinutes() <= 4320L &&
                !RemoveExpiredAccScheduler.isScheduleJobExist(mContext, serialNumber.hashCode())) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isExpiryStateChanged() {
        SubscriptionInfo newServiceInfo;
        try {
            Gson gson = new Gson();
            // Registered info is first parsed as ResourceInfo, whose first entry carries the
            // status list. On a JsonParseException it is parsed again as RegisterResponse, which
            // also carries one.
            ResourceInfo resourceInfo = gson.fromJson(dbManager.getResRegisterLastResult(
                    serialNumber), ResourceInfo.class);
            newServiceInfo = new SubscriptionInfo(resourceInfo.resources.get(0).getResourceStatus());
        } catch (JsonParseException e) {
            Logger2.warn(TAG, "JsonParseException. Try RepoRegisterRes");
            Gson gson = new Gson();
            RegisterResponse resRegister = gson.fromJson(dbManager.getResRegisterLastResult(
                    serialNumber), RegisterResponse.class);
            newServiceInfo = new SubscriptionInfo(resRegister.resourceStatus);
        }

        // Only end times are compared. A change in start times or in the remaining values alone
        // does not count as a change.
        return newServiceInfo.contentEnd != serviceInfo.contentEnd ||
                newServiceInfo.serviceEnd != serviceInfo.serviceEnd;
    }

    @Override
    public boolean isNeedExpirationNotice() {
        // Days outside 0..30, including negative ones, return false before the preference is
        // touched.
        final int day = getDaysRemaining();
        if (isWithinSevenDays(day) || isWithinThirtyDays(day)) {
            // Records today's day before reading it back. setExpirationNotified decides whether
            // the previous notified flag carries over to this day.
            setExpirationNotified(serialNumber, day, false);
        } else {
            return false;
        }

        final int dayOnPreference = getNotifiedDay(serialNumber);
        Logger2.debug(TAG, "isNeedExpirationNotice : dayOnPreference = " + dayOnPreference);

        boolean isExpirationNotified = isExpirationNotified(serialNumber);
        // The stored day equals today's day here, so the result is true only inside 0..30 and when
        // no notice is marked as sent.
        final boolean isRenewalNeeded = (isWithinThirtyDays(dayOnPreference) || isWithinSevenDays(dayOnPreference))
                && !isExpirationNotified;

        Logger2.debug(TAG, "isNeedExpirationNotice : result = " + isRenewalNeeded);
        return isRenewalNeeded;
    }

    // Calculate number of calendar days remaining
    private int getDaysRemaining() {
        final long remainingTimeMillis = getRemainingMillis();
        int remainingDays = Math.round(remainingTimeMillis / 86400000L);
        final long remainingO = remainingTimeMillis % 86400000L;
        final long notificationTimeO = getNotificationTimeMillis() % 86400000L;
        if (remainingO > notificationTimeO) {
            remainingDays = remainingDays + 1;
        }
        return remainingDays;
    }

    @Override
    public boolean isExpired() {
        // Unlike getRemainingMinutes, these raw values are compared with zero directly, without
        // converting to minutes.
        long remainingMinGepp = serviceInfo.serviceRemain;
        long remainingMinCepp = serviceInfo.contentRemain;

        final boolean isExpired;
        // When DeviceInfo2.isCeppOnly is true, only the content value counts. Otherwise the
        // smaller of the two must be positive for the service to be unexpired.
        if (DeviceInfo2.isCeppOnly(mContext)) {
            isExpired = remainingMinCepp <= 0;
        } else {
            isExpired = (remainingMinGepp > remainingMinCepp ? remainingMinCepp : remainingMinGepp) <= 0;
        }
        return isExpired;
    }

    private long getRemainingMinutes() {
        // Divides by 60000 as milliseconds and truncates toward zero, so 259200000 becomes 4320
        // minutes, exactly the three-day limit used by isRemovalRequired.
        long remainingMinGepp = Math.round(serviceInfo.serviceRemain / 60000L);
        long remainingMinCepp = Math.round(serviceInfo.contentRemain / 60000L);

        return remainingMinGepp < remainingMinCepp ? remainingMinGepp : remainingMinCepp;
    }

    private long getRemainingMillis() {
        // Rounds back to a whole minute, so 90500 ms of remaining time becomes 60000.
        return getRemainingMinutes() * 60000L;
    }

    private static boolean isWithinSevenDays(int day) {
        // Together with isWithinThirtyDays this splits 0..30 into the disjoint ranges 0..7 and
        // 8..30, so a day matches at most one.
        return day <= 7 && day >= 0;
    }

    private static boolean isWithinThirtyDays(int day) {
        return day <= 30 && (long) day > 7;
    }

    private void setExpirationNotified(String serialNo, int day, boolean isExpired) {
        final int dayOnPreference = getNotifiedDay(serialNo);
        Logger2.verbose(TAG, "setExpirationPreference : dayOnPreference = " + dayOnPreference);

        // && binds tighter than ||. For days 8..30 the old flag always carries over, so that
        // window gets one notice overall. For days 0..7 it carries over only if the day is
        // unchanged, so each new day in the last week resets it and allows a fresh notice.
        // Example: stored "8:true" and today 7 gives "7:false".
        if (isExpired == false && (isWithinThirtyDays(day) || isWithinSevenDays(day) && day == dayOnPreference)) {
            isExpired = isExpirationNotified(serialNo);
        }

        String key = serialNo + KEY_SUFFIX_NOTIFIED_DAY_FOR_EXPIRATION;
        String valueNotifiedDayForExpiration = day + DELIMITER_COLON + isExpired;

        Logger2.verbose(TAG, "setExpirationPreference : valueNotifiedDayForExpiration = " + valueNotifiedDayForExpiration);
        prefs.putString(key, valueNotifiedDayForExpiration);
    }

    private int getNotifiedDay(String serialNo) {
        String key = serialNo + KEY_SUFFIX_NOTIFIED_DAY_FOR_EXPIRATION;
        String preferenceString = prefs.getString(key, DEFAULT_PREFERENCE);

        // Parses the day before the colon. A stored string that is not "int:..." would make
        // parseInt throw.
        return (null != preferenceString) ? Integer.parseInt(preferenceString.split(DELIMITER_COLON)[0]) : -1;
    }

    private boolean isExpirationNotified(String serialNo) {
        boolean result;
        String key = serialNo + KEY_SUFFIX_NOTIFIED_DAY_FOR_EXPIRATION;
        String targetString = prefs.getString(key, DEFAULT_PREFERENCE);

        if (null != targetString) {
            Logger2.verbose(TAG, "getExpirationNotified : result.split(DELIMITER_COLON)[1] = "
                    + targetString.split(DELIMITER_COLON)[1]);
        }

        // Reads the flag after the colon; Boolean.parseBoolean gives false for anything other than
        // "true".
        result = (null != targetString) && Boolean.parseBoolean(targetString.split(DELIMITER_COLON)[1]);
        return result;
    }

    @Override
    public void showExpirationNotice() {
        final int day = getDaysRemaining();
        NotificationHelper2.notifyForExpiration(mContext, mServiceId,
                serialNumber, getFormattedNotificationDate(), day);
        // Marking the same day as notified makes isNeedExpirationNotice return false until the day
        // changes within the last week.
        setExpirationNotified(serialNumber, day, true);
    }

    /**
     * Formats the service end time, not the content end time, with the locale's best pattern.
     */
    public String getFormattedExpiryDate() {
        return DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(),
                DATE_FORMAT_PATTERN), serviceInfo.serviceEnd)
                .toString();
    }

    /**
     * The start of the service period, the time the service was registered.
     */
    public String getFormattedRegisteredDate() {
        return DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(),
                DATE_FORMAT_PATTERN), serviceInfo.serviceStart)
                .toString();
    }

    public String getFormattedNotificationDate() {
        return DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(),
                DATE_FORMAT_PATTERN), getNotificationTimeMillis())
                .toString();
    }

    private long getNotificationTimeMillis() {
        long gepp = serviceInfo.serviceEnd;
        long cepp = serviceInfo.contentEnd;
        // Uses the default zone's offset in effect at the content end instant, so daylight time at
        // that date is included.
        long offset = TimeZone.getDefault().getOffset(cepp);
        final long timeMillis;
        // When both end times are equal, or DeviceInfo2.isCeppOnly is true, the shifted content
        // end is used. Otherwise the earlier of the shifted content end and the service end is
        // used. Example: with a +9 h offset, the content end moves 9 h earlier before the
        // comparison.
        if (gepp == cepp || DeviceInfo2.isCeppOnly(mContext)) {
            timeMillis = cepp - offset;
        } else {
            long cepp2 = cepp - offset;
            timeMillis = cepp2 <= gepp ? cepp2 : gepp;
        }
        return timeMillis;
    }

    @Override
    public String getServiceName() {
        return serviceInfo.serviceName;
    }

    @Override
    public void removeExpiredService() {
        // Only cancels the removal job scheduled under this serial's hash; the method does nothing
        // else.
        RemoveExpiredAccScheduler.cancelJob(mContext, serialNumber.hashCode());
    }

    @Override
    public void scheduleExpiryJob() {
        EventLogger.getLogger(mContext).log(TAG + ": scheduleJobForExpiringAcc()");
        Logger2.info(TAG, "scheduleJobForExpiringAcc()");

        // The job receives the serial number and service id under the keys "serialNo" and "svcId",
        // and uses the same hash-based id as isRemovalRequired and removeExpiredService.
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("serialNo", serialNumber);
        bundle.putInt("svcId", mServiceId);

        RemoveExpiredAccScheduler.scheduleJob(mContext, bundle, serialNumber.hashCode(), getRemainingMillis());
    }

    @Override
    public void setResRegisterLastResult(String resRegisterResult) {
        ContentValues values = new ContentValues();
        values.put("res_register_last_result", resRegisterResult);
        // Updates the accessory row matching this serial number. A negative row id skips the write
        // without any log, and only a failed update is logged.
        long accessoryId = dbManager.findAccessoryRowId(dbManager.mDbWrite, serialNumber);
        if (accessoryId > -1L
                && !dbManager.updateRow(dbManager.mDbWrite, "accessory", "_id", accessoryId, values)) {
            Logger2.error("DbMgr", "setResRegisterLastResult : failed to update table");
        }
    }
}
