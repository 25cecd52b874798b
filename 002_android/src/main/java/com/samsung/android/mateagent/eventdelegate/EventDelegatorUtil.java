/*
 * Finds an event-delegation system service and uses it to register an IntentFilter paired with a
 * PendingIntent. getEventManager looks up both "semeventdelegator" and "deviceinfo" on every call
 * and returns the first one present, so nothing is cached between calls. isAvailable and
 * registerFilter both depend on that lookup, and registerFilter hands the filter to the helper
 * that matches the type of service found.
 */
package com.samsung.android.mateagent.eventdelegate;

import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentFilter;

import com.samsung.android.appinstall.DeviceInfoManagerHelper;
import com.samsung.android.appinstall.EventDelegationHelper;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.sepunion.SemEventDelegationManager;

public final class EventDelegatorUtil {
  public static boolean available;

  public static boolean isAvailable(Context context) {
    return getEventManager(context) != null;
  }

  public static Object getEventManager(Context context) {
    SemEventDelegationManager eventDelegator =
        (SemEventDelegationManager)context.getSystemService("semeventdelegator");
    Object deviceInfoManager = context.getSystemService("deviceinfo");
    // Only when both lookups fail is an error logged and null returned.
    if (eventDelegator == null && deviceInfoManager == null) {

      Logger2.logErrorNoFile("EventDelegatorUtil", "union framework is not existed");
      return null;
    }
    // When both services exist, the delegation manager wins over the device-info service.
    if (eventDelegator != null) {
      return eventDelegator;
    } else {
      return deviceInfoManager;
    }
  }

  public static boolean registerFilter(Context context, IntentFilter intentFilter, PendingIntent intent) {
    Object eventManager = getEventManager(context);
    if (eventManager == null) {
      Logger2.logWarnNoFile("EventDelegatorUtil", "eventManager is null");
      return false;
    }
    // The runtime type of the returned object decides both the helper class and the method name
    // passed to it ("registerIntentFilter" or "register").
    if (eventManager instanceof SemEventDelegationManager) {
      Logger2.logInfoNoFile("EventDelegatorUtil", "SemDeviceInfoManager REGISTER_METHOD");
      EventDelegationHelper.invokeEventDelegationReceiver(context, "registerIntentFilter", intentFilter, intent);
    } else {
      Logger2.logInfoNoFile("EventDelegatorUtil", "SemDeviceInfoManager REGISTER_METHOD");
      DeviceInfoManagerHelper.invokeDeviceInfoReceiver(context, "register", intentFilter, intent);
    }
    // True means only that a service was found and a helper was called; the helper's own outcome
    // is not checked here.
    return true;
  }
}
