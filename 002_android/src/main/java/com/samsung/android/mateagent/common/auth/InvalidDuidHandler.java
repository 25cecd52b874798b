/*
 * Tells the user that the device's duid is invalid and offers to remove attached accessories so
 * they can be set up again. handleInvalidDuid resolves a service name and then either shows a
 * reinstall dialog, when the handler was built with an Activity, or posts a notification. The
 * dialog's buttons come back to onClick, which starts RemoveService with the accessories' serial
 * numbers or falls back to the notification. Context, database manager, service ID and name are
 * set in handleInvalidDuid and read by the later methods, so it must run first.
 */
package com.samsung.android.mateagent.common.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.setup.recover.OnOffService;
import com.samsung.android.mateagent.setup.remove.RemoveService;
import com.samsung.android.mateagent.setup.update.UpdateService;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Invalid Duid Handler
 */
public final class InvalidDuidHandler implements DialogInterface.OnClickListener {
    /**
     * REQUEST_CODE_REINSTALL : 1379467230.
     */
    public final static int REQUEST_CODE_REINSTALL = 1379467230;

    /**
     * REQUEST_CODE_REMOVE : 920437390.
     */
    public final static int REQUEST_CODE_REMOVE = 920437390;

    private Context mContext;
    private DatabaseManager mDbManager;
    private String mServiceName;
    private int mServiceId;
    /**
     * The dialog is built once per handler and reused by later handleInvalidDuid calls; destroy
     * drops it only if it is showing at that moment.
     */
    private AlertDialog alertDialog;
    private Activity activity;


    /**
     * With an Activity the handler shows a dialog; the no-argument constructor leaves activity
     * null, so handleInvalidDuid posts a notification instead.
     */
    public InvalidDuidHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * constructor
     */
    public InvalidDuidHandler() {
    }

    /**
     * Handle if Invalid Duid occurred.
     * @param serviceId service Id
     * @return isSuccess or not
     */
    public boolean handleInvalidDuid(int serviceId) {
        Logger2.info("CheckInvalidDuid", "Invalid Duid");
        mContext = AppContextHolder.getContext();
        if (mContext == null) {
            Logger2.error("CheckInvalidDuid", "context is null");
            return false;
        }
        mDbManager = DbManagerProvider.getDbManager(mContext);
        if (mDbManager != null) {
            mServiceId = serviceId;
            Logger2.verbose("CheckInvalidDuid", "getServiceName()");
            String serviceName;
            // A serviceId of zero or less means the caller has none. The first accessory from
            // getAccessories(true) then supplies it, and with no accessories the registered
            // service names are used, with null turned into an empty string.
            if (serviceId <= 0) {
                List<AccessoryColumns> list = mDbManager.getAccessories(true);
                if (list.size() > 0) {
                    // mServiceId is replaced here so that the notification ID later follows the
                    // accessory's service rather than the value passed in.
                    mServiceId = list.get(0).mServiceId;
                    serviceName = mDbManager.getServiceName(mServiceId);
                } else {
                    Logger2.warn("CheckInvalidDuid", "There is no attached Accessory that completed setupwizard.");
                    serviceName = mDbManager.getRegisteredServiceNames();
                    if (serviceName == null || serviceName.length() <= 0) {
                        serviceName = "";
                    }
                }
            } else {
                serviceName = mDbManager.getServiceName(serviceId);
            }
            mServiceName = serviceName;

            // An empty name makes the call return false before any dialog or notification is
            // shown.
            if (!Strings.isNullOrEmpty(mServiceName)) {
                if (activity != null) {
                    Logger2.info("CheckInvalidDuid", "showAlertDialog()");
                    if (activity == null) {
                        Logger2.warn("CheckInvalidDuid", "Activity is null");
                    } else {
                        if (alertDialog == null) {
                            alertDialog = new AlertDialog.Builder(activity)
                                    .setCancelable(false)
                                    .setMessage(activity.getString(R.string.alert_invalid_duid_reinstall_content_text, mServiceName))
                                    .setTitle(activity.getString(R.string.alert_invalid_duid_reinstall_content_title))
                                    .setNegativeButton(R.string.cancel, InvalidDuidHandler.this)
                                    .setPositiveButton(R.string.reinstall, InvalidDuidHandler.this)
                                    .create();
                        }


                        // Calling again while the dialog is up does nothing, so repeated
                        // invalid-duid reports do not stack dialogs.
                        if (alertDialog != null && !alertDialog.isShowing() ) {
                            alertDialog.show();
                        }
                    }
                } else {
                    showNotification();
                }
            } else {
                Logger2.error("CheckInvalidDuid", "service name is null");
                return false;
            }
        } else {
            Logger2.error("CheckInvalidDuid", "dbManager is null");
            return false;
        }

        // true only means the dialog or notification step was reached; it does not report whether
        // a notification was actually posted.
        return true;
    }

    /**
     * After destroy, handleInvalidDuid falls back to notifications and onClick no longer finishes
     * an Activity.
     */
    public void destroy() {
        activity = null;

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
            alertDialog = null;
        }
    }

    private void showNotification() {
        Logger2.info("CheckInvalidDuid", "Show Notification : [%s]", mServiceName);
        // Without any accessory serial numbers there is nothing to remove, so no notification is
        // posted.
        Intent removeIntent = getRemoveIntent();
        if (removeIntent != null) {
            final PendingIntent noticontentIntent;
            // Tapping the notification starts RemoveService with the serial numbers; on Android O
            // and later it has to be started as a foreground service.
            final int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                noticontentIntent = PendingIntent.getForegroundService(mContext, 0, removeIntent, flags);
            } else {
                noticontentIntent = PendingIntent.getService(mContext, 0, removeIntent, flags);
            }

            String title = mContext.getString(R.string.noti_invalid_duid_reinstall_content_title);
            String content = mContext.getString(R.string.noti_invalid_duid_reinstall_content_text, mServiceName);
            NotificationHelper2.notifyBigText(mContext, getNotificationId(mServiceId), title, content, noticontentIntent);
        } else {
            Logger2.error("CheckInvalidDuid", "removeIntent is null");
        }
    }

    /**
     * Derives the notification ID from the service ID. For example, serviceId 7 gives the hash of
     * "ReInstallNoti7"; String.hashCode is fixed by the language, so a later call with the same ID
     * refers to the same notification.
     */
    public static int getNotificationId(int serviceId) {
        Logger2.info("CheckInvalidDuid", "serviceId = " + Logger2.formatServiceId(serviceId));
        return ("ReInstallNoti" + serviceId).hashCode();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger2.debug("CheckInvalidDuid", "onClick() %d", which);
        // Removal is not started while OnOffService, UpdateService or RemoveService is running;
        // the notification is posted instead, so the user can retry later.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Logger2.debug("CheckInvalidDuid", "startRemoveService()");

            if (PackageUtil.isServiceRunning(mContext, OnOffService.class.getName()) ||
                    PackageUtil.isServiceRunning(mContext, UpdateService.class.getName()) ||
                    PackageUtil.isServiceRunning(mContext, RemoveService.class.getName())) {
                showNotification();
                Logger2.error("CheckInvalidDuid", "service is running");
            } else {
                Intent removeIntent = getRemoveIntent();
                if (removeIntent != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mContext.startForegroundService(removeIntent);
                    } else {
                        mContext.startService(removeIntent);
                    }
                }
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            showNotification();
        }
        Logger2.verbose("CheckInvalidDuid", "finish()");

        // Either button closes the screen: ServiceInformationActivity ends its whole affinity, and
        // any other Activity removes its task.
        if (activity != null) {
            if (activity.getClass().getSimpleName().equals("ServiceInformationActivity")) {
                activity.finishAffinity();
            } else {
                activity.finishAndRemoveTask();
            }
        }
    }

    /**
     * Returns null when no accessory with a resource ID is found, so callers must check the result
     * before using it.
     */
    private Intent getRemoveIntent() {
        Logger2.verbose("CheckInvalidDuid", "getIntentRemoveService()");
        Intent removeIntent = null;
        ArrayList<String> arrSerialNo = getSerialNumbers();
        if (!arrSerialNo.isEmpty()) {
            removeIntent = new Intent(mContext, RemoveService.class);
            removeIntent.putStringArrayListExtra("arraySerialNo", arrSerialNo);
        }
        return removeIntent;
    }

    private ArrayList<String> getSerialNumbers() {
        ArrayList<String> arrSerialNo = new ArrayList<>();
        // Serial numbers are copied in list order, and any duplicates or null entries are passed
        // on as they are.
        List<AccessoryColumns> accessoryList = mDbManager.getAccessoriesWithResourceId(true);
        if (accessoryList.isEmpty()) {
            Logger2.error("CheckInvalidDuid", "accessoryList is empty");
        } else {
            for (int i = 0; i < accessoryList.size(); i++) {
                arrSerialNo.add(accessoryList.get(i).mSerialNumber);
            }
        }
        return arrSerialNo;
    }
}
