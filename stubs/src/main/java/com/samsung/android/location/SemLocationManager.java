/*
 * Stand-in for Samsung's platform service manager com.samsung.android.location.SemLocationManager
 * ("sec_location"), which no registry serves. A device without the service has none
 * (getSystemService returns null). This class does the one request the agent makes with the
 * platform's LocationManager: one location fix, delivered to the PendingIntent.
 */
package com.samsung.android.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class SemLocationManager {
    private final Context mContext;

    public SemLocationManager(Context context) {
        mContext = context;
    }

    /**
     * Asks for one fix with the given accuracy (metres) and gives up after timeout milliseconds.
     * The address flag asks the service for an address as well; LocationManager has no address, so
     * it changes nothing here. Returns 0 when the request was made, -1 when no provider is enabled.
     */
    public int requestSingleLocation(int accuracy, int timeout, boolean isAddress, final PendingIntent intent) {
        final LocationManager locationManager = mContext.getSystemService(LocationManager.class);
        if (locationManager == null) {
            return -1;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(accuracy <= 100 ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider == null) {
            return -1;
        }
        locationManager.requestSingleUpdate(provider, intent);
        if (timeout > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> locationManager.removeUpdates(intent), timeout);
        }
        return 0;
    }
}
