package com.samsung.android.mateagent.setup.expiration;

import android.content.Context;
import android.os.PersistableBundle;
import android.text.format.DateFormat;

import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.setup.remove.RemoveExpiredAccScheduler;
import com.samsung.android.mateagent.util.preference.MatePreference;
import com.samsung.android.matecommon.library.util.Logger2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Keeps, per serial number, the last reported expiration, the resource entry and the day a notice
 * was shown (same "<day>:<notified>" record as the post-registration expiry check), shows the
 * expiration notification and schedules the removal job (RemoveServiceScheduler) for the
 * expiration time.
 */
public final class DefaultExpirationNotifier implements ExpirationNotifier {
    private static final String TAG = "ExpirationNotifier";
    private static final String KEY_SUFFIX_NOTIFIED_DAY_FOR_EXPIRATION = "@notified_day_for_expiration";
    private static final String KEY_SUFFIX_EXPIRATION_TIME = "@expiration_time";
    private static final String KEY_SUFFIX_RESOURCE_INFO = "@resource_info";
    private static final String DATE_FORMAT_PATTERN = "MMM dd yyyy hh:mm aa";
    private static final String[] SERVER_DATE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
    private static final long DAY_MILLIS = 86400000L;
    private static final long REMOVAL_WINDOW_MILLIS = 3 * DAY_MILLIS;

    private final Context mContext;
    private final MatePreference prefs;
    private long expirationTime = -1L;
    private int mServiceId;
    private String serialNumber;

    public DefaultExpirationNotifier(Context context) {
        mContext = context;
        prefs = MatePreference.getInstance();
    }

    @Override
    public void setExpiration(String expirationDate, int serviceId, String serialNumber) {
        this.expirationTime = parseDate(expirationDate);
        this.mServiceId = serviceId;
        this.serialNumber = serialNumber;
        Logger2.logDebug(TAG, "setExpiration " + expirationDate + " -> " + expirationTime);
    }

    /**
     * Epoch milliseconds, or one of the server date forms; -1 when the date can't be read.
     */
    private static long parseDate(String date) {
        if (date == null || date.isEmpty()) {
            return -1L;
        }
        try {
            return Long.parseLong(date.trim());
        } catch (NumberFormatException ignored) {
            // not a millisecond value
        }
        for (String pattern : SERVER_DATE_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        Logger2.logWarn(TAG, "unknown expiration date " + date);
        return -1L;
    }

    private long getRemainingMillis() {
        return expirationTime - System.currentTimeMillis();
    }

    private int getDaysRemaining() {
        long remaining = getRemainingMillis();
        // A started day counts as a whole one: 1 ms to 24 h left is one day.
        return (int) ((remaining + DAY_MILLIS - 1) / DAY_MILLIS);
    }

    private String notifiedKey() {
        return serialNumber + KEY_SUFFIX_NOTIFIED_DAY_FOR_EXPIRATION;
    }

    @Override
    public boolean needsNotification() {
        if (expirationTime < 0 || serialNumber == null) {
            return false;
        }
        int day = getDaysRemaining();
        if (day < 0 || day > 30) {
            return false;
        }
        String[] stored = prefs.getString(notifiedKey(), "-1:false").split(":");
        boolean notifiedToday = stored.length == 2 && Integer.toString(day).equals(stored[0])
                && Boolean.parseBoolean(stored[1]);
        Logger2.logDebug(TAG, "needsNotification day = " + day + ", notified = " + notifiedToday);
        return !notifiedToday;
    }

    @Override
    public void showNotification() {
        int day = getDaysRemaining();
        String date = DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(),
                DATE_FORMAT_PATTERN), expirationTime).toString();
        NotificationHelper2.notifyForExpiration(mContext, mServiceId, serialNumber, date, day);
        prefs.putString(notifiedKey(), day + ":" + true);
    }

    @Override
    public boolean isExpireTimeChanged() {
        long saved = prefs.getLong(serialNumber + KEY_SUFFIX_EXPIRATION_TIME, -1L);
        return saved != -1L && saved != expirationTime;
    }

    @Override
    public void cancelJob() {
        RemoveExpiredAccScheduler.cancelJob(mContext, serialNumber.hashCode());
    }

    @Override
    public boolean needsRemoveJob() {
        return expirationTime >= 0 && getRemainingMillis() <= REMOVAL_WINDOW_MILLIS
                && !RemoveExpiredAccScheduler.isScheduleJobExist(mContext, serialNumber.hashCode());
    }

    @Override
    public void scheduleRemoveJob() {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("serialNo", serialNumber);
        bundle.putInt("svcId", mServiceId);
        RemoveExpiredAccScheduler.scheduleJob(mContext, bundle, serialNumber.hashCode(),
                Math.max(0L, getRemainingMillis()));
    }

    @Override
    public void saveResourceInfo(String resourceJson) {
        prefs.putString(serialNumber + KEY_SUFFIX_RESOURCE_INFO, resourceJson);
        prefs.putLong(serialNumber + KEY_SUFFIX_EXPIRATION_TIME, expirationTime);
    }
}
