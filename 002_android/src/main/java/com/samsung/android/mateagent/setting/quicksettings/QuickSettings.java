/*
 * Posts and cancels ongoing notifications that stay hidden on the lock screen for one accessory: a
 * group summary under a fixed id, and an entry whose id is the hash of the serial number plus
 * "QuickSettings". The constructor reads the service id and serial from the accessory data, then
 * looks up a display name in the database, suffixing duplicate names first. show() cancels the
 * entry and reposts both notifications after a delay. Tapping the entry opens the service
 * information screen on top of a built back stack. The update methods repost only when their check
 * passes.
 */
package com.samsung.android.mateagent.setting.quicksettings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setting.main.SettingMainActivity;
import com.samsung.android.mateagent.setting.main.SettingMainLegacyActivity;
import com.samsung.android.mateagent.setting.registered.AccessoryListActivity;
import com.samsung.android.mateagent.setting.registered.AccessoryListLegacyActivity;
import com.samsung.android.mateagent.setting.serviceinformation.ServiceInformationActivity;
import com.samsung.android.mateagent.setting.serviceinformation.ServiceInformationLegacyActivity;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;

public class QuickSettings {
    private final Context mContext;
    private Logger mLogUtil;
    private final NotificationManager notificationManager;
    private int mServiceId;
    private String mSerialNumber;
    /**
     * Used as the notification title and sent as an extra to the information screen. It is empty
     * when the database is unavailable or has no entry for this serial.
     */
    private String mServiceName;
    private boolean iconUpdatePending = false;

    public QuickSettings(Context context, AccessoryData accessoryData) {
        mContext = context;
        mLogUtil = new Logger();
        mServiceId = AccessoryData.InternalState.getServiceId(accessoryData.internalState);
        mSerialNumber = AccessoryData.InternalState.getSerialNumber(accessoryData.internalState);
        // Must run after mSerialNumber is assigned, since the lookup matches on it.
        mServiceName = loadServiceName();
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Logger.d("QuickSettings", "QuickSettings() %s", mServiceName);
    }

    /**
     * Cancels the entry at once, then posts the summary and entry on the main thread 1000 ms
     * later. Each call schedules its own post, and no handle to it is kept.
     */
    public final void show() {
        Logger.d("QuickSettings", "show()");

        remove();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::postNotification, 1000);
    }

    private void postNotification() {
        // add group summary
        NotificationManager localNotificationManager = notificationManager;
        // Same id expression as remove() and as the request code in makeNotification(). These must
        // stay in step, or remove() would cancel nothing.
        int parentHash = (mSerialNumber + "QuickSettings").hashCode();

        // The group summary is shared by every accessory: it has the same group key as each entry
        // and is posted under one fixed id, so reposting replaces it. QuickSettingsManager cancels
        // it by that id.
        Notification.Builder attachedNotiBuilder =
            NotificationHelper2.createBuilder(mContext, "com.samsung.android.mateagent.CHANNEL_ID_HIDDEN")
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setSmallIcon(R.drawable.stat_ic_galaxyfriends)
                .setOngoing(true)
                .setContentTitle(mContext.getString(R.string.settings_quick_settings))
                .setContentText(mContext.getString(R.string.settings_quick_settings))
                .setShowWhen(false)
                .setGroup("QuickSettings")
                .setGroupSummary(true);
        // Before Android O the priority sets prominence; from O on, the channel importance decides
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            attachedNotiBuilder.setPriority(Notification.PRIORITY_MIN);
        }
        localNotificationManager.notify(-674154224, attachedNotiBuilder.build());

        notificationManager.notify(parentHash, makeNotification().build());
    }

    /**
     * Cancels only this accessory's entry; the group summary is left for the manager to cancel.
     */
    public void remove() {
        Logger.d("QuickSettings", "remove()");
        int hashId = (mSerialNumber + "QuickSettings").hashCode();
        notificationManager.cancel(hashId);
    }

    /**
     * Reads the name at the index where this serial sits in the serial list, so it relies on both
     * lists being filled in the same order. Renaming comes first so that equal names become
     * distinct titles.
     */
    private String loadServiceName() {
        String result = "";
        DatabaseManager dbManager = DbManagerProvider.getDbManager(mContext);
        if(dbManager != null) {
            ArrayList<String> serviceNameList = new ArrayList<>();
            ArrayList<String> serialNumbersList = new ArrayList<>();
            dbManager.collectSetupWizardNames(serviceNameList, serialNumbersList);
            renameDuplicateServiceNames(serviceNameList);
            int selectedCase = serialNumbersList.indexOf(mSerialNumber);
            if (selectedCase >= 0 && selectedCase < serialNumbersList.size()) {
                result = serviceNameList.get(selectedCase);
            }
        }
        return result;
    }

    /**
     * Suffixes each group of equal names in place with (1), (2) and so on, in list order, and
     * leaves unique names unchanged. For example, with [A, B, A] index 0 matches index 2, giving
     * A(1) and A(2); B has no match; the result is [A(1), B, A(2)]. An empty list skips the loop.
     */
    private void renameDuplicateServiceNames(ArrayList<String> serviceNameList) {
        Logger.d("QuickSettings", "checkDuplicateServiceName()");

        int idx = 1;
        int countSameStr = 1;
        ArrayList<String> sameStrList = new ArrayList<>();
        ArrayList<Integer> sameStrIdxList = new ArrayList<>();

        int listSize = serviceNameList.size();
        // The outer index advances by one on each pass. Later members of an already renamed group
        // are compared again, now with their suffix, so they no longer match the plain name.
        for(int idx2 = 0; idx2 < listSize;idx2 = idx) {
            sameStrList.clear();
            sameStrIdxList.clear();
            sameStrList.add(serviceNameList.get(idx2));
            sameStrIdxList.add(idx2);

            idx = idx2 + 1;
            countSameStr = 1;

            for(int idx3 = idx; idx3 < listSize; ++idx3) {
                String mStr = serviceNameList.get(idx2);
                if (mStr.equals(serviceNameList.get(idx3))) {
                    sameStrList.add(serviceNameList.get(idx3));
                    sameStrIdxList.add(idx3);
                    ++countSameStr;
                }
            }

            if(countSameStr > 1) {
                int idxCount = 1;

                for(int idx4 = 0; idx4 < sameStrList.size(); ++idx4) {
                    serviceNameList.set(sameStrIdxList.get(idx4), serviceNameList.get(sameStrIdxList.get(idx4)) + "(" + idxCount + ")");
                    ++idxCount;
                }
            }
        }
    }

    /**
     * Builds the per-accessory entry with the shared group key. Its tap intent opens settings
     * main, then the accessory list, then service information, so Back walks up through those
     * screens.
     */
    private Notification.Builder makeNotification() {
        Logger.d("QuickSettings", "makeNotification()");
        Notification.Builder builder;
        builder = NotificationHelper2.createBuilder(mContext, "com.samsung.android.mateagent.CHANNEL_ID_HIDDEN")
            .setVisibility(Notification.VISIBILITY_SECRET)
            .setSmallIcon(R.drawable.stat_ic_galaxyfriends)
            .setOngoing(true)
            .setContentTitle(mServiceName)
            .setContentText(mContext.getString(R.string.quick_settings_tap_here_to_choose_where_to_show_the_content));

        Intent intent = getQuickSettingPendingIntent();

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(mContext);

        // back to setting main, accessory list, quick settings
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            // From Android P on, the non-legacy activities are used, matching
            // getQuickSettingPendingIntent(). addParentStack adds any parents declared for the
            // main activity ahead of the explicit intents.
            taskStackBuilder.addParentStack(SettingMainActivity.class);
            taskStackBuilder.addNextIntent(new Intent(mContext, SettingMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            taskStackBuilder.addNextIntent(new Intent(mContext, AccessoryListActivity.class).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        }else{
            taskStackBuilder.addParentStack(SettingMainLegacyActivity.class);
            taskStackBuilder.addNextIntent(new Intent(mContext, SettingMainLegacyActivity.class).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            taskStackBuilder.addNextIntent(new Intent(mContext, AccessoryListLegacyActivity.class).setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        }

        taskStackBuilder.addNextIntent(intent);
        // The request code equals the notification id, so each accessory gets its own
        // PendingIntent. FLAG_CANCEL_CURRENT replaces an earlier one so the current extras are
        // delivered. Apps targeting Android 12 or later must give an explicit mutability flag.
        int requestCodeContent = (mSerialNumber + "QuickSettings").hashCode();
        int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        builder.setContentIntent(taskStackBuilder.getPendingIntent(requestCodeContent, flags))
            .setShowWhen(false)
            .setGroup("QuickSettings")
            .setSubText(mContext.getString(R.string.settings_quick_settings));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(Notification.PRIORITY_MIN);
        }
        return builder;
    }

    /**
     * Builds the last intent of the stack, carrying the id, serial and current name. With
     * CLEAR_TOP and SINGLE_TOP, an existing instance is brought to the top and reused instead of a
     * new one being stacked.
     */
    private Intent getQuickSettingPendingIntent() {
        Logger.d("QuickSettings", "getQuickSettingPendingIntent()");

        Intent requestIntent = new Intent();
        requestIntent.putExtra("serviceId", mServiceId);
        requestIntent.putExtra("serialNumber", mSerialNumber);
        requestIntent.putExtra("serviceName", mServiceName);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            requestIntent.setClass(mContext, ServiceInformationActivity.class);
        }else{
            requestIntent.setClass(mContext, ServiceInformationLegacyActivity.class);
        }
        requestIntent.setFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP |
            Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        );
        return requestIntent;
    }

    /**
     * Reloading reruns the duplicate suffixing across all names. An unchanged name costs a
     * database read but posts nothing.
     */
    final void updateServiceName() {
        String bServiceName = loadServiceName();
        Logger.d("QuickSettings", "setViewUpdateServiceName: now %s, new %s", mServiceName, bServiceName);
        if (!mServiceName.equals(bServiceName)) {
            mServiceName = bServiceName;
            show();
        }
    }

    /**
     * Reposts only while iconUpdatePending is set, clearing it first so a second call returns
     * early.
     */
    final void updateIcon(boolean zIsNewVersionAvailable) {
        Logger.d("QuickSettings", "setViewUpdateIcon: now %s, new %s", iconUpdatePending, false);
        if(!iconUpdatePending) {
            return;
        }

        iconUpdatePending = false;
        show();
    }
}
