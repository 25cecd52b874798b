/*
 * Wraps one accessory event: the constructor copies the accessory, takes its stored attach time as
 * the queue priority and picks a handler by service type. EventManager calls preExecute before
 * queueing or merging, which starts or redirects setup through MediatorHub and SetupTrigger.
 * execute runs once the task holds the working slot; it either starts the remove service or shows
 * or detaches through the handler, according to the connected flag. Registration, blocking and
 * setup state are read from the repository on each call, so the answers can change between enqueue
 * and execution.
 */
package com.samsung.android.mateagent.common.event;

import android.content.Context;

import com.samsung.android.mateagent.common.util.AccessoryNameUtil;
import com.samsung.android.mateagent.common.util.build.BuildVersionConstants;
import com.samsung.android.mateagent.common.util.build.BuildVersionFlags;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setup.wizard.SetupTrigger;
import com.samsung.android.mateagent.setup.wizard.SetupWizardActivity;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;
import java.util.Locale;

public final class EventTask implements Task {

    private static final String TAG = "EventTask";

    private Context mContext;
    private DatabaseManager accessoryRepository;
    private Logger logUtil;
    private com.samsung.android.matecommon.logging.EventLogger logger;
    private MediatorHub mMediator;
    private EventManager eventManager;
    private Locale locale;
    private BuildVersionFlags helper;
    private BuildVersionConstants converter;
    private AccEventListener eventHandler;
    private AccessoryRecoveryTask notificationHandler;
    /**
     * The task's own copy of the constructor argument.
     */
    AccessoryData mAccessoryData;
    /**
     * Read from the accessory's remove-request flag; when true, preExecute does nothing and
     * execute only starts the remove service.
     */
    boolean removeRequested;
    /**
     * Queue ordering key, smallest first; EventManager overrides it to -1 for removal tasks.
     */
    long priority;

    /**
     * If the context or repository is missing, construction stops early: the accessory, handler
     * and helpers stay null, toString prints "[ NULL ]" and isSetupWizardCompleted returns false.
     */
    public EventTask(AccessoryData data) {

        mContext = AppContextHolder.getContext();
        accessoryRepository = DbManagerProvider.getDbManager(mContext);
        if (mContext == null) {
            return;
        }

        if (accessoryRepository == null) {
            return;
        }
        logUtil = new Logger();
        logger = com.samsung.android.matecommon.logging.EventLogger.getLogger(mContext);
        mMediator = MediatorHub.InstanceHolder.getInstance();
        eventManager = EventManager.getInstance();
        locale = Locale.getDefault();
        helper = new BuildVersionFlags();
        converter = new BuildVersionConstants();
        notificationHandler = new AccessoryRecoveryTask(mContext,
                accessoryRepository, data);
        mAccessoryData = new AccessoryData(data);
        removeRequested = AccessoryData.InternalState.isRemoveRequested(data.internalState);

        boolean themeNotSet = accessoryRepository.isThemeNotSet(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState), AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState));


        if (mAccessoryData != null) {
            AccessoryData.InternalState.setThemeNotSet(AccessoryData.getInternalState(mAccessoryData), themeNotSet);
        }

        // Uses the stored attach time when positive, otherwise the current time, so an accessory
        // stored at 1000 runs before a new arrival stamped now.
        long attachedTime = accessoryRepository.getAttachedTimestamp(AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState));
        if (attachedTime > 0) {
            priority = attachedTime;
        } else {
            priority = System.currentTimeMillis();
        }

        int serviceType = mAccessoryData.getServiceType();
        logger.log(String.format(locale, "EventTask: serviceType = %d" ,serviceType ));

        // Types 1, 3, 4 and any unlisted type get AccessoryEventHandler and 256 gets
        // LogOutEventType; 5 gets no handler, so for it execute only logs unless a removal is
        // requested.
        switch (serviceType) {
            case 1 :
            case 3 :
            case 4 :
                eventHandler = new AccessoryEventHandler(mContext,
                        accessoryRepository,
                        logUtil,
                        logger,
                        notificationHandler,
                        mMediator,
                        eventManager,
                        locale,
                        helper,
                        converter,
                        mAccessoryData);
                return;

            case 5:
                Logger.error(TAG, "Illegal Access. %d", serviceType);
                return;

            case 256 :
                eventHandler = new LogOutEventType(mContext,
                        accessoryRepository,
                        logUtil,
                        notificationHandler,
                        mMediator,
                        eventManager,
                        mAccessoryData,
                        converter);
                return;

            default:
                Logger.error(TAG, "Undefined Service type. %d", serviceType);
                eventHandler = new AccessoryEventHandler(mContext,
                        accessoryRepository,
                        logUtil,
                        logger,
                        notificationHandler,
                        mMediator,
                        eventManager,
                        locale,
                        helper,
                        converter,
                        mAccessoryData);

        }
    }

    public final void preExecute() {

        Logger.info(TAG, "preExecute");

        if (removeRequested) {
            return;
        }

        // Setup not completed: a connected, non-skipped accessory starts a new install when no
        // setup is running, or asks SetupTrigger to notify when another accessory's setup is
        // running.
        if (!isSetupWizardCompleted()) {
            if (!AccessoryData.InternalState.isSetupSkipped(mAccessoryData.internalState) && AccessoryData.InternalState.isConnected(mAccessoryData.internalState)) {

                // Case1) b.c. setup not ongoing, has new task
                if (!mMediator.isSetupOngoing()) {
                    mMediator.onNewInstallRequested(mAccessoryData);
                    // Case2) b.c. setup already ongoing, who registered setup?
                } else {
                    AccessoryData data = (AccessoryData) mMediator.getSetupOngoingData();

                    if (data != null && !data.isSameAccessory(mAccessoryData)) {
                        requestSetup();
                   }
                }
            }

            // A disconnected, non-skipped accessory outside isType3To5 has its notification
            // removed through a fresh AccessoryRecoveryTask.
            if (!AccessoryData.InternalState.isSetupSkipped(mAccessoryData.internalState)
                    && !AccessoryData.InternalState.isConnected(mAccessoryData.internalState)
                    && !MateData.isType3To5(mAccessoryData.getServiceType())) {
                Logger.info(TAG, "    - remove HUN");
                new AccessoryRecoveryTask(mContext, accessoryRepository, mAccessoryData).removeNotification();
            }
            return;
        }

        // Setup completed and none running: if SetupTrigger still holds a SetupWizardActivity,
        // that activity's accessory is re-queued with timestamp -1 when it is connected.
        if (!mMediator.isSetupOngoing()) {
            SetupWizardActivity activity = (SetupWizardActivity) SetupTrigger.getInstance().activity;

            if (activity != null) {
                AccessoryData data = activity.mAccessoryData;
                if (AccessoryData.InternalState.isConnected(data.internalState)) {
                    AccessoryData.AccessoryDataBuilder.setTimestamp(data, -1L);
                    EventTask task = new EventTask(data);
                    eventManager.enqueueTask(task);
                }

                if (!isSetupWizardCompleted()) {
                    if (MateData.isType3To5(mAccessoryData.getServiceType())
                            || AccessoryData.InternalState.isConnected(mAccessoryData.internalState)) {
                        mMediator.onNewInstallRequested(mAccessoryData);

                    }
                }
            }
        }

    }

    /**
     * Removal requests bypass the handler and pass a one-element serial list to
     * startRemoveService.
     */
    public final void execute() {
        logger.log("EventTask : execute");
        if (removeRequested) {
            ArrayList<String> list = new ArrayList<>();
            list.add(AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState));
            notificationHandler.startRemoveService(list);
            return;
        }

        if (eventHandler == null) {
            Logger.error(TAG, "Illegal Access. Acc event is not exist");
            return;
        }

        if (AccessoryData.InternalState.isConnected(mAccessoryData.internalState)) {
            eventHandler.show();
        } else {
            eventHandler.detach();
        }
    }

    /**
     * Lock state comes from the mediator for each accessory; a locked task is queued instead of
     * run or merged.
     */
    public final boolean isLocked() {
        return mMediator.isLocked(mAccessoryData);
    }

    /**
     * Passes a later event's connected flag for the same accessory to the existing handler, which
     * lets EventManager merge events instead of queueing them.
     */
    public final void updateState(boolean attach) {
        eventHandler.onAttachStateChanged(attach);
    }

    private void requestSetup() {
        SetupTrigger.getInstance().notifySetupIfNeeded(mAccessoryData);
    }

    /**
     * Reads isSetupWizardActive from the repository for this service id and serial.
     */
    final boolean isSetupWizardCompleted() {
        if (accessoryRepository != null && mAccessoryData != null) {

            int vendor = AccessoryData.InternalState.getServiceId(mAccessoryData.internalState);
            String serial = AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState);
            return accessoryRepository.isSetupWizardActive(vendor, serial);
        }

        return false;
    }

    final boolean isAttached() {
        return AccessoryData.InternalState.isConnected(mAccessoryData.internalState);
    }

    final boolean isSerialBlocked() {
        return accessoryRepository.isBlockedAccessory(AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState));
    }

    public final long getPriority() {
        return priority;
    }

    public final String toString() {
        if (mAccessoryData == null) {
            return "[ NULL ]";
        }
        return String.format(locale, "[%s][%s] :: %s",
                AccessoryData.InternalState.getServiceId(mAccessoryData.internalState),
                AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState),
                AccessoryData.InternalState.isConnected(mAccessoryData.internalState) ? "Attached" : "Detached");
    }

    /**
     * After setup completes, the task matters only when the connected flag differs from the
     * repository's attached record: attached but not recorded, or detached but still recorded.
     * Before that, only attached accessories need handling.
     */
    final boolean needsHandling() {
        if (isSetupWizardCompleted()) {
            return isAttached() != isRegistered();
        }

        return isAttached();
    }

    /**
     * Registered means the repository records this service id and serial as attached.
     */
    final boolean isRegistered() {
        return accessoryRepository.isAccessoryAttached(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState), AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState));
    }

    public final AccessoryData getAccessoryData() {
        return mAccessoryData;
    }

    /**
     * Returns 0 when construction stopped early, because converter is then null.
     */
    public final int getServiceOrder() {
        if (converter != null) {
            return AccessoryNameUtil.extractTypeCode(AccessoryData.InternalState.getServiceId(mAccessoryData.internalState));
        }
        return 0;
    }
}
