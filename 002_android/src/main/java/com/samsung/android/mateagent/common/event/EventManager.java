/*
 * Serializes accessory attach and detach events into one working task plus a priority queue of
 * waiting tasks, shared as a process-wide singleton. addTask decides for each event whether to run
 * it at once, fold it into a task already pending for the same accessory (same service id, serial
 * equal ignoring case), queue it, or drop it. Tasks stay queued while holding is set or the
 * service is not yet ready. setHolding(false), setBootCompleted and completeTask(true) each call
 * executeNext, which starts the smallest-priority task only when nothing is working, so a started
 * task must end with completeTask or the queue stalls.
 */
package com.samsung.android.mateagent.common.event;

import android.content.Context;

import com.samsung.android.appinstall.WindowManagerGlobalHelper;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.notification.NotificationType;
import com.samsung.android.mateagent.common.scheduler.BasicOperationScheduler;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.service.client.DispatchedAccessoryRegistry;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.AccessoryColumns;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.sdk.friends.FsManager;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.concurrent.PriorityBlockingQueue;

public final class EventManager implements Comparator{

    private static final String TAG = "EventManager";


    Context mContext;
    Logger mLogUtil;
    com.samsung.android.matecommon.logging.EventLogger logger;
    private Locale locale;
    private DatabaseManager accessoryRepository;
    /**
     * When true, addTask queues every task instead of running it and executeNext starts nothing,
     * so a batch of adds can be collected first.
     */
    private volatile boolean holding = false;
    FsManager friendsClient;
    /**
     * Becomes true once isServiceReady reports ready or setBootCompleted runs, and is never reset;
     * until then every task is held in the queue.
     */
    volatile boolean initialized = false;
    /**
     * Unbounded priority queue ordered by compare; its iterator, used here for matching and
     * logging, does not follow priority order.
     */
    volatile PriorityBlockingQueue<Task> waitingTasks;
    /**
     * The running task, or null when idle. Only completeTask, or executeNext finding the queue
     * empty, clears it, so nothing further starts until a running task reports completion.
     */
    public volatile Task workingTask = null;

    private com.samsung.android.mateagent.common.util.build.BuildVersionFlags helper;

    /**
     * Orders tasks by ascending priority value, so the smallest runs first: a removal task with
     * priority -1 precedes an attach task stamped 5000. The casts mean only Task objects may be
     * queued.
     */
    @Override
    public final int compare(Object o1, Object o2) {
        return Long.compare(((Task) o1).getPriority(), ((Task) o2).getPriority());
    }

    /**
     * Holder idiom: class initialization builds the instance once, on the first getInstance call.
     */
    static final class SingletonHolder {
        public static final EventManager instance = new EventManager();
    }

    public static EventManager getInstance() {
        return SingletonHolder.instance;
    }

    public EventManager() {

        mContext = AppContextHolder.getContext();
        mLogUtil = new Logger();
        logger = com.samsung.android.matecommon.logging.EventLogger.getLogger(mContext);
        // 200 is only the initial capacity; a PriorityBlockingQueue grows past it.
        waitingTasks = new PriorityBlockingQueue(200, this);
        accessoryRepository = DbManagerProvider.getDbManager(mContext);
        locale = Locale.getDefault();
        helper = new com.samsung.android.mateagent.common.util.build.BuildVersionFlags();
    }

    /**
     * Queues a detach task for each accessory the repository lists as attached that is neither in
     * attachedAccessoryList nor equal to attachedAccessory, which may be null. A
     * NullPointerException anywhere aborts the remaining accessories with only a log line.
     */
    public final void removeDetachedContents(AccessoryData attachedAccessory, List<AccessoryData> attachedAccessoryList) {
        Logger.info(TAG, "[Remove Contents] :: attached accessory count : " + attachedAccessoryList.size());
        logger.log(String.format(locale,TAG + ": [Remove Contents] :: attached accessory count : " + attachedAccessoryList.size()));

        try {
            // contents of stored accessories that are no longer attached get a removal task
            for (AccessoryColumns column : accessoryRepository.getAttachedAccessoryInfos(true)) {
                int vendor = column.mServiceId;
                String serial = column.mSerialNumber;


                AccessoryData info = new AccessoryData.AccessoryDataBuilder()
                        .setServiceId(vendor)
                        .setSerialNumber(serial)
                        .build();

                boolean needsRemove = true;
                for (AccessoryData accessory : attachedAccessoryList) {
                    if (accessory.isSameAccessory(info)) {
                        needsRemove = false;
                        break;
                    }
                }

                if (!needsRemove) {
                    continue;
                }

                // The accessory the caller is handling is kept even when it is absent from the
                // list.
                if (attachedAccessory != null && info.isSameAccessory(attachedAccessory)) {
                    continue;
                }

                int serviceType = accessoryRepository.getServiceType(AccessoryData.InternalState.getServiceId(info.internalState));

                // A service type of -1 means the lookup failed; the accessory is still removed and
                // carries -1 as its type.
                if (serviceType != -1) {
                    // Accessories whose type passes isType3To5 keep their contents.
                    if (MateData.isType3To5(serviceType)) {
                        Logger.info(TAG, "Skip remove Contents");
                        continue;
                    }
                } else {
                    Logger.error(TAG, "getting service Type has error.");
                }

                Logger.info(TAG, "Accessory Detached. Remove Contents.");
                logger.log(String.format(locale,TAG + ": Accessory Detached. Remove Contents."));

                AccessoryData contentRemoveAccessory = new AccessoryData.AccessoryDataBuilder()
                        .setServiceId(vendor)
                        .setSerialNumber(serial)
                        .setConnectedFlag(false)
                        .setServiceType(serviceType)
                        .build();

                EventTask task = new EventTask(contentRemoveAccessory);
                // -1 is below any timestamp priority, so removal tasks are dequeued before attach
                // tasks.
                task.priority = -1;

                addTask(task);
            }
        } catch (NullPointerException e) {
            Logger.error(TAG, "NullPointerException is occurred");
        }
    }

    /**
     * Entry point for every new event. Safe mode drops the task; otherwise readiness is re-checked
     * on each call until it succeeds once.
     */
    public final void addTask(EventTask task) {
        Logger.info(TAG, "[AddTask] :: (%d)%s", task.getServiceOrder(), Logger.mask(task.toString()));
        Logger.info(TAG, "\t- SetupWizard completed :: " + task.isSetupWizardCompleted());
        Logger.info(TAG, "\t- Priority : " + task.getPriority());


        logger.log(TAG + ": ================ Add Task ==================" );
        logger.log(String.format(locale,TAG + ": [AddTask] :: (%d)%s", task.getServiceOrder(), Logger.mask(task.toString())));
        logger.log(String.format(locale,TAG + ": \t- SetupWizard completed :: " + task.isSetupWizardCompleted()));


        if (WindowManagerGlobalHelper.isSafeMode()) {
            Logger.debug(TAG, "Safe Mode is activated. Ignore add task.");
            return;
        }

        if (!initialized) {
            initialized = isServiceReady();
        }


        // Before readiness, the BEFORE_BOOT_COMPLETE notification is shown unless the task has
        // service type 256, a blocked serial, or a completed setup whose connected flag already
        // matches its registration; accessories whose service id passes isInRange58To207 are also
        // spared.
        if (!initialized
                && task.getAccessoryData().getServiceType() != 256
                && (!task.isSetupWizardCompleted()
                    || AccessoryData.InternalState.isConnected(task.getAccessoryData().internalState) != task.isRegistered())
                && !task.isSerialBlocked()) {

            if (mContext.getResources() != null) {
                Logger.debug(TAG, "Configuration = " + mContext.getResources().getConfiguration());
            }

            boolean isAccTypeB2B = false;

            if(task.getAccessoryData() != null) {
                isAccTypeB2B = MateData.isInRange58To207(AccessoryData.InternalState.getServiceId(task.getAccessoryData()
                        .internalState));
                Logger.verbose(TAG, "isAccTypeB2B = " + isAccTypeB2B);
            }

            if (!isAccTypeB2B) {
                NotificationHelper2.notify2(NotificationType.BEFORE_BOOT_COMPLETE, mContext, null);
            }
        }

        // Only logs when the task carries a remove request; it does not change how the task is
        // routed.
        checkRemoveRequest(task);

        // A task is held when holding is set, the service is not ready, or the mediator reports
        // its accessory locked.
        boolean holdTask = false;
        if (holding || !initialized) {
            holdTask = true;
        }

        if (!holdTask) {
            holdTask = task.isLocked();
        }

        // Fast path: nothing running, nothing queued and not held, so the task becomes the working
        // task and runs at once, without preExecute.
        if (workingTask == null && !holdTask && waitingTasks.size() == 0) {
            workingTask = task;
            logState();
            task.execute();
            return;
        }

        // Otherwise look for a task for the same accessory, preferring the working task over
        // waiting ones.
        Task matchingTask = findMatchingTask(task);
        // preExecute runs on every task that misses the fast path, including ones that are then
        // merged or dropped.
        task.preExecute();
        if (matchingTask != null || holdTask) {
            // An unlocked match with no hold absorbs the event: it receives the new connected flag
            // through updateState and the new task is discarded.
            if (matchingTask != null && !matchingTask.isLocked() && !holdTask) {
                matchingTask.updateState(AccessoryData.InternalState.isConnected(task.getAccessoryData().internalState));
            } else {
                enqueueTask(task);
            }
        } else if (task.needsHandling()) {
            enqueueTask(task);
        }

        logState();
    }

    /**
     * Removes at most one waiting task for the same accessory, the first found in iterator order,
     * and returns whether one was removed.
     */
    private boolean removeDuplicateTask(Task task) {
        for (Task curTask : waitingTasks) {
            if (isSameAccessory(curTask.getAccessoryData(), task.getAccessoryData())) {
                waitingTasks.remove(curTask);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks waiting tasks only, not the working task, matching serials ignoring case. Null or
     * empty input yields false.
     */
    public final boolean hasTaskForSerial(String serialNumber) {
        if (com.google.common.base.Strings.isNullOrEmpty(serialNumber)) {
            return false;
        }

        for (Task task : waitingTasks) {
            AccessoryData data = task.getAccessoryData();

            if (data == null
                    || com.google.common.base.Strings.isNullOrEmpty(AccessoryData.InternalState.getSerialNumber(data.internalState))) {
                continue;
            }

            Logger.debug(TAG, "serialnumber :: setting(%s) waiting task(%s) : ", serialNumber, AccessoryData.InternalState.getSerialNumber(data.internalState));
            if (serialNumber.equalsIgnoreCase(AccessoryData.InternalState.getSerialNumber(data.internalState))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps at most one waiting task per accessory by first discarding an older one. If the
     * working task is for the same accessory and unlocked, a task with the same connected state is
     * dropped as redundant and one with the opposite state is queued. Both tasks must be EventTask
     * instances on that path, or the casts throw.
     */
    public final void enqueueTask(Task task) {
        removeDuplicateTask(task);
        if (workingTask != null) {
            if (!isSameAccessory(task.getAccessoryData(), workingTask.getAccessoryData()) || workingTask.isLocked()) {
                waitingTasks.put(task);
                return;
            }
            EventTask eventTask = (EventTask) task;
            boolean isSameState = (AccessoryData.InternalState.isConnected(eventTask.getAccessoryData().internalState)
                    == AccessoryData.InternalState.isConnected(((EventTask)workingTask).getAccessoryData().internalState));
            if (isSameState) {
                return;
            }
        }
        waitingTasks.put(task);
    }

    /**
     * Marks a task as running without executing it or touching the queue; completeTask clears it
     * later.
     */
    public final void setWorkingTask(EventTask task) {


        Logger.info(TAG, "[Set Working Task] :: " + Logger.mask(task.toString()));
        logger.log(String.format(locale, TAG + ": [Set Working Task] :: " + Logger.mask(task.toString())));
        workingTask = task;
        logState();
    }

    /**
     * With execTask false the working slot is cleared but nothing starts until another call
     * reaches executeNext.
     */
    public final void completeTask(boolean execTask) {
        Logger.info(TAG, "[CompleteTask] :: " + (execTask ? "Execute Next task." : ""));
        logger.log(String.format(locale,TAG + ": [CompleteTask] :: " + (execTask ? "Execute Next task." : "")));
        if (workingTask != null) {
            workingTask = null;
        }
        logState();
        if (execTask) {
            executeNext();
        }
    }

    /**
     * Releasing the hold starts the next queued task; enabling it does not stop a task already
     * working.
     */
    public final void setHolding(boolean holding) {
        Logger.info(TAG, "[SET HOLDING %s]", holding ? "ENABLE" : "RELEASE");
        this.holding = holding;
        if (!this.holding) {
            executeNext();
        }
    }

    /**
     * Waiting tasks are numbered in queue iterator order, not in execution order.
     */
    private void logState() {
        Logger.info(TAG, "\tWorking Task :: " + (workingTask == null ? "EMPTY" : Logger.mask(workingTask.toString())));

        logger.log(String.format(locale, TAG + ": \tWorking Task :: " + (workingTask != null ? Logger.mask(workingTask.toString()) : "EMPTY")));


        int count = 1;
        for (Task task : waitingTasks) {
            Logger.info(TAG, "\tWaiting Task #" + count + " :: " + Logger.mask(task.toString()));
            logger.log(String.format(locale, TAG + ": \tWaiting Task #" + count + " :: " + Logger.mask(task.toString())));
            count++;
        }

        Logger.info(TAG, "====================[%s]=======================", holding ? "NOW HOLDING" : "NOW WORKING");
        logger.log(String.format(locale,TAG + ": ====================[%s]=======================", (holding ? "NOW HOLDING" : "NOW WORKING")));
    }

    /**
     * Returns the working task if it matches, else the first matching waiting task in iterator
     * order, else null.
     */
    private Task findMatchingTask(Task task) {
        if (workingTask != null && isSameAccessory(workingTask.getAccessoryData(), task.getAccessoryData())) {
            return workingTask;
        }
        for (Task targetTask : waitingTasks) {
            if (isSameAccessory(task.getAccessoryData(), targetTask.getAccessoryData())) {
                return targetTask;
            }
        }
        return null;
    }

    /**
     * Starts the smallest-priority task only when not holding and idle. remove() throws
     * NoSuchElementException on an empty queue, which resets the slot to null and ends the chain.
     */
    void executeNext() {
        if (holding) {
            return;
        }
        if (workingTask != null) {
            Logger.info(TAG, "[ALREADY WORKING TASK IS EXIST]");
            return;
        }
        try {
            workingTask = waitingTasks.remove();
            workingTask.execute();
        } catch (NoSuchElementException e) {
            workingTask = null;
            Logger.info(TAG, "[ALL TASKS ARE COMPLETED.]");
        }
    }

    public final boolean isWorkingOn(AccessoryData other) {
        return workingTask != null && isSameAccessory(other, workingTask.getAccessoryData());
    }

    /**
     * Two accessories match when both are non-null, their service ids are equal and their serials
     * are equal ignoring case, as with "ab12" and "AB12".
     */
    private static boolean isSameAccessory(AccessoryData data1, AccessoryData data2) {
        return data1 != null && data2 != null
                && AccessoryData.InternalState.getServiceId(data1.internalState) == AccessoryData.InternalState.getServiceId(data2.internalState)
                && AccessoryData.InternalState.getSerialNumber(data1.internalState).equalsIgnoreCase(
                AccessoryData.InternalState.getSerialNumber(data2.internalState));
    }

    public final int getWaitingCount() {
        if (waitingTasks != null) {
            return waitingTasks.size();
        }
        return 0;
    }

    public final void scheduleDelayedBootComplete() {
        Logger.debug(TAG, "setDelayBootComplete : BasicOperationScheduler");
        logger.log(TAG + ": setDelayBootComplete");
        BasicOperationScheduler.schedule(mContext,
                EventBootHandlingJobService.class,
                2007, 5000L, false);
    }

    /**
     * Runs when the delayed boot-complete job fires: the service counts as ready from now on, and
     * the tasks queued while it was not are started.
     */
    public final void setBootCompleted() {
        Logger.info(TAG, "[BOOT COMPLETED]");
        logger.log(TAG + ": boot completed");
        initialized = true;
        // Still starts nothing while holding is set or a task is working.
        executeNext();
    }

    /**
     * Answers from the repository's blocked-accessory lookup for the serial.
     */
    public final boolean isAccessoryRegistered(String serial) {
        return accessoryRepository.isBlockedAccessory(serial);
    }

    private boolean checkRemoveRequest(EventTask task) {

        if (task.removeRequested) {
            Logger.info(TAG, "Remove service requested. ignore skip condition");
        }
        return false;
    }

    /**
     * Readiness comes from BootCompleted.isBootCompleted with the dispatched accessory registry;
     * addTask caches the first true result in initialized.
     */
    public final boolean isServiceReady() {
        DispatchedAccessoryRegistry registry = DispatchedAccessoryRegistry.getInstance();
        return com.samsung.android.mateagentsvc.condition.BootCompleted.isBootCompleted(mContext, registry);
    }
}
