/*
 * Foreground service that queues accessory event intents by start id and handles them one at a
 * time. Each start stores its intent. execute takes the newest queued id, checks the message type
 * and accessory bundle, and drops blocked accessories. It then either dispatches directly or first
 * asks a PolicyController for a server policy. dispatch routes by service type to a lite UX
 * listener or to attachAccessories. finish clears the executing flag, drops the request, and
 * either runs the next one or stops the service. The executing flag, the attached flag and the
 * controller are shared between these steps and the asynchronous policy callbacks.
 */
package com.samsung.android.mateagent.interact.agentsvc.external.event;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.samsung.android.mateagent.common.event.AccEventListener;
import com.samsung.android.mateagent.common.event.EventManager;
import com.samsung.android.mateagent.common.event.EventTask;
import com.samsung.android.mateagent.common.event.LiteUxEventType;
import com.samsung.android.mateagent.common.notification.NotificationHelper;
import com.samsung.android.mateagent.common.util.AlarmUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.interact.policy.PolicyController;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.logging.EventLogger;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventReceiverService extends Service {

    /**
     * Replaced with a new instance on every start. onDestroy releases its wake lock while holding
     * the object's monitor.
     */
    private AlarmUtil alarmUtil;
    /**
     * Pending start ids in arrival order. execute takes the last one, so the newest request is
     * handled first.
     */
    private ArrayList<Integer> requestIds;
    /**
     * Intent for each pending start id. removeRequest deletes the entry together with the id.
     */
    private HashMap<Integer, Intent> requestIntents;
    /**
     * True while one request is being handled, including while a policy request is outstanding;
     * new starts then only queue their id.
     */
    private AtomicBoolean executing = null;
    /**
     * Connection state of the accessory under policy check. It is set in checkPolicy and read
     * again by needsPolicyRequest and the success callback.
     */
    private boolean attached;
    /**
     * Set by message type 1000. Nothing here sets it back to false, so once set, every later
     * dispatch in this instance schedules a delayed boot complete.
     */
    private boolean refreshRequested = false;
    /**
     * Created per executed request just before checkPolicy, and cleared in onDestroy.
     */
    private PolicyController policyRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.info("EventReceiverService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is never queued; its start id goes straight to stopRequest.
        if (intent == null) {
            Logger2.error("EventReceiverService", "Intent is null");
            stopRequest(startId);
            return START_NOT_STICKY;
        }
        // This state is reset on every start, but the execute flag is created only once so that a
        // request still executing from an earlier start keeps new ones queued.
        attached = false;
        if (executing == null) {
            executing = new AtomicBoolean(false);
        }
        startForeground(NotificationHelper.getNotificationId(), NotificationHelper.getNotification(this));
        alarmUtil = new AlarmUtil();


        if (requestIds == null) {
            requestIds = new ArrayList<>();
        }
        if (requestIntents == null) {
            requestIntents = new HashMap<>();
        }

        // The intent is stored before its id is queued, so execute always finds an intent for the
        // id it picks.
        requestIntents.put(startId, intent);

        //show requests
        Logger2.info("EventReceiverService", "ADD REQUEST : %d, [%s]", startId, describeRequests());
        EventLogger.getLogger(this).log(String.format(Locale.getDefault(),
                "EventReceiverService: ADD REQUEST : %d, [%s]", Integer.valueOf(startId), describeRequests()));

        requestIds.add(Integer.valueOf(startId));
        // If a request is still in flight, the new id just waits; finish picks it up when the
        // current one ends.
        if (!executing.get()) {
            execute();
        }

        return START_NOT_STICKY;
    }

    private void execute() {
        if (requestIds == null || requestIds.isEmpty()) {
            Logger2.error("EventReceiverService", "No Request exist");
            return;
        }

        if (executing.get()) {
            Logger2.error("EventReceiverService", "Duplicate Execute. Holding");
            return;
        }

        executing.set(true);
        // Takes the last queued id, so with ids [3, 5] pending, 5 runs before 3.
        int requestId = requestIds.get(requestIds.size() - 1);
        Intent intent = requestIntents.get(requestId);

        // A missing msgType reads as -1, falls to the default branch and ends the request.
        int msgType = intent.getIntExtra("msgType", -1);
        Logger2.info("EventReceiverService", "MsgType [%d], %d", msgType, requestId);
        EventLogger.getLogger(this).log(String.format(Locale.getDefault(),
                "EventReceiverService: MsgType [%d], %d", Integer.valueOf(msgType), Integer.valueOf(requestId)));

        // On a blacklisted device each request is ended without being handled.
        if (DeviceInfo2.isBlackListed()) {
            Logger2.error("EventReceiverService", "A device is blacklist");
            finish(requestId);
            return;
        }

        switch(msgType) {
            // Type 1000 continues like 1001 but marks a refresh for dispatch. Types 1002 and 1003
            // only schedule a delayed boot complete and need no bundle.
            case 1000:
                refreshRequested = true;
                break;
            case 1001:
                break;
            case 1002:
            case 1003:
                EventManager.getInstance().scheduleDelayedBootComplete();
                finish(requestId);
                return;
            default:
                Logger2.error("EventReceiverService", "Unknown msg type");
                finish(requestId);
                return;
        }

        Bundle bundle = intent.getBundleExtra("accessoryData");
        // A missing bundle, or a missing accessory inside it, counts as a failure. The failure
        // alarm is armed before the request is finished.
        if (bundle == null ) {
            Logger2.error("EventReceiverService", "Bundle is empty");
            reportFailure();
            finish(requestId);
            return;
        }

        AccessoryData accessoryData  = bundle.getParcelable("accessoryData");
        if (accessoryData == null ) {
            Logger2.error("EventReceiverService", "accessoryData is empty");
            reportFailure();
            finish(requestId);
            return;
        }

        // Check if BlockedAcc
        boolean isBlockedAcc = EventManager.getInstance().isAccessoryRegistered(
                                    AccessoryData.InternalState.getSerialNumber(accessoryData.internalState));
        // An accessory whose serial EventManager reports as registered is skipped without a policy
        // check or dispatch.
        if (isBlockedAcc) {
            Logger2.warn("EventReceiverService", "isBlockedAcc = true");
            finish(requestId);
            return;
        }

        // Should request Server Policy
        boolean isChina = SvcServerChecker.isChinaCountry(this)
                || SvcServerChecker.isChinaAccessory(AccessoryData.InternalState.getServiceType(accessoryData.internalState));
        policyRequest = new PolicyController(this, isChina);

        // This list may be null, in which case attachAccessories skips the pruning and the removal
        // of detached content.
        ArrayList<AccessoryData> attachedDataList = bundle.getParcelableArrayList("accessoryList");
        checkPolicy(accessoryData, attachedDataList, requestId);
    }

    /**
     * Routes one accessory by service type. Every path through it, including the null check, ends
     * by finishing the given request id.
     */
    private void dispatch(AccessoryData accessoryData,
                          ArrayList<AccessoryData> attachedDataList,
                          int requestId) {

        if (accessoryData == null) {
            Logger2.error("EventReceiverService", "Illegal Arguments");
            finish(requestId);
            return;
        }

        if (refreshRequested) {
            EventManager.getInstance().scheduleDelayedBootComplete();
        }

        // Types 3 and 5 arm alarm 0 when the accessory is connected. Type 5 alone bypasses
        // attachAccessories and shows or detaches a lite UX listener; every other type goes
        // through attachAccessories.
        switch(accessoryData.getServiceType()) {
            case 3:
                if (AccessoryData.InternalState.isConnected(accessoryData.internalState)) {
                    alarmUtil.setAlarm(0);
                }
                attachAccessories(accessoryData, attachedDataList);
                break;
            case 1:
            case 256:
            case 4:
                attachAccessories(accessoryData, attachedDataList);
                break;
            case 5:
                if (AccessoryData.InternalState.isConnected(accessoryData.internalState)) {
                    alarmUtil.setAlarm(0);
                }
                AccEventListener eventListener = new LiteUxEventType(accessoryData);
                if (AccessoryData.InternalState.isConnected(accessoryData.internalState)) {
                    eventListener.show();
                } else {
                    eventListener.detach();
                }
                break;
            default:
                attachAccessories(accessoryData, attachedDataList);
                break;
        }

        finish(requestId);
    }

    /**
     * Prunes the attached list, hands it to EventManager to remove detached content, then sets the
     * device settings flags and queues an EventTask for the accessory. The task is queued even
     * when the list is null or empty.
     */
    private void attachAccessories(AccessoryData accessoryData, ArrayList<AccessoryData> attachedDataList) {
        //remove accessories which are disattached
        if ( attachedDataList != null && attachedDataList.size() > 0) {
            for(int i=0; i<attachedDataList.size(); i++) {
                AccessoryData data = attachedDataList.get(i);
                // Entries match by serial, ignoring case, and are removed only while the current
                // accessory is disconnected. After a removal, i steps back so the entry that moved
                // into slot i is still checked. With [A, B] and A disconnecting, A is removed at
                // i=0, i becomes -1, and the next pass reads B at 0.
                if (AccessoryData.InternalState.getSerialNumber(data.internalState)
                        .equalsIgnoreCase(AccessoryData.InternalState.getSerialNumber(accessoryData.internalState))
                        && !AccessoryData.InternalState.isConnected(accessoryData.internalState)) {
                    attachedDataList.remove(i--);
                } else {
                    Logger2.debug("EventReceiverService", "attached 0x%x:%s %s",
                            Logger2.toDisplayServiceType(AccessoryData.InternalState.getServiceType(data.internalState)),
                            Logger2.mask(AccessoryData.InternalState.getSerialNumber(data.internalState)),
                            AccessoryData.InternalState.isConnected(data.internalState));

                    EventLogger.getLogger(this).log(String.format(Locale.getDefault(),
                            "EventReceiverService: attached 0x%x:%s %s",
                            Integer.valueOf(Logger2.toDisplayServiceType(AccessoryData.InternalState.getServiceType(data.internalState))),
                            Logger2.mask(AccessoryData.InternalState.getSerialNumber(data.internalState)),
                            Boolean.valueOf(AccessoryData.InternalState.isConnected(data.internalState))));
                }
            }

            EventManager.getInstance().removeDetachedContents(accessoryData, attachedDataList);
        }

        activateDeviceSettings();
        EventManager.getInstance().addTask(new EventTask(accessoryData));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger2.info("EventReceiverService", "onDestroy");

        if (alarmUtil != null) {
            Logger2.info("AlarmUtil", "destory");
            synchronized (alarmUtil) {
                // Nulling the wake lock after release keeps a second pass through this block from
                // releasing it again.
                if (alarmUtil.wakeLock != null) {
                    alarmUtil.wakeLock.release();
                    alarmUtil.wakeLock = null;
                }
            }
            alarmUtil = null;
        }

        if (policyRequest != null) {
            policyRequest.clear();
            policyRequest = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }


    /**
     * Clears the flag before removing the request, so the execute call below is not refused as a
     * duplicate. When requests remain, the next one starts inside this same call.
     */
    private void finish(int requestId) {
        Logger2.info("EventReceiverService", "finish :: " + String.valueOf(requestId));

        executing.set(false);
        removeRequest(requestId);

        // hasNoRequests is false when the list was never created. execute then runs and returns on
        // its own empty check.
        if (hasNoRequests()) {
            stopRequest(requestId);
        } else {
            execute();
        }
    }


    /**
     * stopSelf with a start id stops the service only if that id is the most recent start, so a
     * newer pending start keeps it alive.
     */
    private void stopRequest(int requestId) {
        if (executing != null) {
            executing.set(false);
        }

        stopForeground(true);
        stopSelf(requestId);
    }

    /**
     * Decides whether a server policy is needed. If so, it marks the accessory as requiring
     * policy, drops any request still pending on the controller, and requests the policy
     * asynchronously, dispatching from the callbacks. Otherwise it dispatches at once. A null
     * accessory returns without dispatching or finishing.
     */
    private void checkPolicy(AccessoryData data,
                             final ArrayList<AccessoryData> detachedServiceList,
                             final int requestId) {
        if (data == null) {
            Logger2.error("EventReceiverService", "There is no AccessoryData for checking policy");
            return;
        }

        // Stored in the field because needsPolicyRequest and the success callback both read it.
        attached = AccessoryData.InternalState.isConnected(data.internalState);
        final int serviceType = AccessoryData.InternalState.getServiceType(data.internalState);
        final AccessoryData accessoryData = data;

        if (needsPolicyRequest(serviceType, AccessoryData.InternalState.getSerialNumber(data.internalState))) {
            AccessoryData.AccessoryDataBuilder.setPolicyRequired(accessoryData, true);

            // A request still pending on the controller is removed from the queue by the
            // controller's own id before the new request is sent. If that empties the queue, the
            // service stops instead of asking.
            if (policyRequest.isRequestPending()) {
                Logger2.debug("EventReceiverService", "previous request is cancelled.");
                removeRequest(policyRequest.requestId);
                if (this.requestIds == null || this.requestIds.isEmpty()) {
                    Logger2.error("EventReceiverService", "Illegal Access. RequestList is empty");
                    stopRequest(requestId);
                    return;
                }
                policyRequest.clear();
            }
            policyRequest.requestServerPolicy(getApplicationContext(), serviceType,
                    AccessoryData.InternalState.getSerialNumber(data.internalState),
                    policy -> {
                        Logger2.info("EventReceiverService", "onSuccess");

                        // The field is read when the callback runs, so a later checkPolicy may
                        // have changed it. When it is false, the request ends without dispatch.
                        if (attached) {
                            if (accessoryData != null) {
                                AccessoryData.InternalState.setPolicy(AccessoryData.getInternalState(accessoryData), policy);
                            }
                            dispatch(accessoryData, detachedServiceList, policyRequest.requestId);
                        } else {
                            finish(policyRequest.requestId);
                        }
                    },
                    e -> {
                        Logger2.info("EventReceiverService", "onError, but execute task");
                        reportFailure();
                        dispatch(accessoryData, detachedServiceList, policyRequest.requestId);
                    }, requestId);
        } else {
            dispatch(accessoryData, detachedServiceList, requestId);
        }
    }

    /**
     * Returns true only for an attached accessory that is supported for the device's sales code
     * and whose setup wizard is not active in the database. If no database is available, no policy
     * is requested.
     */
    private boolean needsPolicyRequest (int serviceType, String serialNo) {

        if (!attached) {
            Logger2.info("EventReceiverService", "Detached");
            return false;
        }

        if (!PolicyController.isSupportedAccessory(this, serviceType, DeviceInfo2.getSalesCode(this))) {
            Logger2.error("EventReceiverService", "No policy request is required");
            return false;
        }

        DatabaseManager dbManager = DbManagerProvider.getDbManager(getBaseContext());
        if (dbManager == null) {
            Logger2.error("EventReceiverService", "failed to get a db instance");
            return false;
        }

        if (dbManager.isSetupWizardActive(serviceType, serialNo)) {
            Logger2.debug("EventReceiverService", "setup is already completed accessory");
            return false;
        }

        return true;
    }

    /**
     * Joins the queued ids with commas; [3, 5] gives "3, 5". A list that was never created gives
     * an empty string.
     */
    private String describeRequests() {
        StringBuilder sb = new StringBuilder();
        if (requestIds == null) {
            return sb.toString();
        }

        for (int i = 0; i < requestIds.size(); i++) {
            sb.append(String.valueOf(requestIds.get(i)));

            if (i < requestIds.size() - 1) {
                sb.append(", ");
            }
        }

        return sb.toString();
    }

    /**
     * The position is looked up first because remove(int) on a list of Integer takes an index.
     * Removing start id 5 from [3, 5] therefore removes at index 1. Ids that are not queued are
     * ignored.
     */
    private void removeRequest(int requestId) {
        Logger2.info("EventReceiverService", "REMOVE REQUEST : %d, [%s]", requestId, describeRequests());
        EventLogger.getLogger(this).log(String.format(Locale.getDefault(),
                "EventReceiverService: REMOVE REQUEST : %d, [%s]", Integer.valueOf(requestId), describeRequests()));

        if (requestIds != null && requestIds.contains(requestId)) {
            int index = requestIds.indexOf(Integer.valueOf(requestId));
            requestIds.remove(index);
        }

        if (requestIntents != null && requestIntents.containsKey(requestId)) {
            requestIntents.remove(Integer.valueOf(requestId));
        }
    }

    private boolean hasNoRequests() {
        return (requestIds != null) && (requestIds.isEmpty());
    }

    /**
     * Each secure setting is written to 1 only when it does not already read 1, so repeated
     * attaches leave both values unchanged.
     */
    private void activateDeviceSettings() {
        ContentResolver resolver = getContentResolver();
        if (Settings.Secure.getInt(resolver, "mate_setting_activation", 0) != 1) {
            Logger2.debug("EventReceiverService", "DeviceSetting Activated");
            Settings.Secure.putInt(resolver, "mate_setting_activation", 1);
        }

        if (Settings.Secure.getInt(resolver, "mate_setting_activation_legacy", 0) != 1) {
            Logger2.debug("EventReceiverService", "DeviceSetting legacy Activated");
            Settings.Secure.putInt(resolver, "mate_setting_activation_legacy", 1);
        }
    }

    /**
     * Arms the alarm with 1. It relies on alarmUtil, which exists once onStartCommand has queued a
     * request.
     */
    private void reportFailure() {
        alarmUtil.setAlarm(1);
    }
}
