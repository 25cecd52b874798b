/*
 * Routes actions to registered ActionHandlers, either synchronously on the caller's thread or
 * queued on a single background thread. Queued actions are listed action ids sent through
 * dispatch, or anything passed to enqueue. It also runs delayed Runnables on the main looper. Each
 * queued action and delayed task is kept in runningTasks under lock until it finishes or is
 * cancelled, and together with extTaskCount this forms the remaining-work count. When a removal or
 * decrement brings that count to zero, an idle check is posted to the main thread, which calls the
 * listener only if the count is still zero.
 */
package com.samsung.android.mateagentsvc.dispatch;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

import com.samsung.android.mateagentsvc.accessory.AccessoryDataMapper;
import com.samsung.android.mateagentsvc.core.ActionHandler;
import com.samsung.android.mateagentsvc.callback.Initializer;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.service.client.SecureStore;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.logging.EventLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Function;

public final class ActionDispatcherImpl implements ActionDispatcher {
    /**
     * Work tracked outside runningTasks; guarded by lock and never taken below zero.
     */
    private int extTaskCount;
    /**
     * Single worker thread, so enqueued actions run one at a time in submission order.
     */
    private final ExecutorService executor;
    /**
     * Main-looper handler used for both delayed tasks and idle checks, so those run on the main
     * thread.
     */
    private final Handler mHandler;
    /**
     * Guards runningTasks and extTaskCount together so their sum is read consistently.
     */
    private final Object lock = new Object();

    private Context mContext;

    private final SecureStore callbackList;
    private final List<ActionHandler> actionHandlers;
    private final List<Initializer> initializers;
    /**
     * Action ids that dispatch queues instead of handling directly.
     */
    private final List<Integer> actionIds;

    /**
     * ActionTask and RunnableTask do not override equals, so adding and removing match by
     * identity.
     */
    private final List<Runnable> runningTasks;
    private final SparseArray<Function<Bundle, Integer>> argumentFunctions;
    private IdleListener idleListener;

    /**
     * The lists are stored, not copied, so clearing initializers after the first dispatch also
     * empties the builder's list.
     */
    public ActionDispatcherImpl(Context context, SecureStore storage, List<ActionHandler> handlers, List<Initializer> inits, List<Integer> ids, SparseArray<Function<Bundle, Integer>> funcs) {
        this.callbackList = storage;
        this.actionHandlers = handlers;
        this.initializers = inits;
        this.actionIds = ids;
        this.argumentFunctions = funcs;
        this.runningTasks = new ArrayList<>();
        this.mHandler = new Handler(Looper.getMainLooper());
        this.extTaskCount = 0;
        this.executor = Executors.newSingleThreadExecutor();
        this.mContext = context;
    }

    @Override
    public final boolean enqueue(int actionId, Bundle args, int pid, int uid) {
        ActionDispatcherImpl dispatcher = this;

        // A shut-down executor makes enqueue report false without creating any task state.
        if (dispatcher.executor.isTerminated() || dispatcher.executor.isShutdown()) {
            Logger2.error("ActionDispatcherImpl", "enqueue - not available");
            return false;
        }

        ActionTask task = new ActionTask(dispatcher, actionId, args, pid, 0);

        Logger2.debug("ActionDispatcherImpl", "*************** enqueue - current active task count: " + dispatcher.getRemainedTaskCount());

        try {
            // The task is registered before submission so the count already includes it when the
            // worker removes it. If submission is rejected, it is taken back out without an idle
            // check.
            addTask(task);
            dispatcher.executor.submit(task);
            Logger2.debug("ActionDispatcherImpl", "enqueue - submitted action [0x%x]", actionId);
            return true;
        } catch (RejectedExecutionException | NullPointerException rex) {
            removeRunnable(task);
            Logger2.error("ActionDispatcherImpl", rex.toString());
            Logger2.error("ActionDispatcherImpl", "enqueue - failed to submit action [0x%x]", actionId);
            return false;
        }
    }

    private Runnable addTask(Runnable rt) {
        synchronized (lock) {
            runningTasks.add(rt);
        }
        return rt;
    }

    private Runnable removeRunnable(Runnable rt) {
        synchronized (lock) {
            runningTasks.remove(rt);
        }
        return rt;
    }

    /**
     * Returns the first RunnableTask wrapping exactly this Runnable instance, compared by
     * reference, or null; ActionTasks are skipped.
     */
    private RunnableTask findTask(Runnable runnable) {
        synchronized (lock) {
            if (runningTasks.size() == 0) {
                return null;
            }
            for (Runnable rt : runningTasks) {
                if (rt instanceof RunnableTask) {
                    RunnableTask rtr = (RunnableTask) rt;
                    if (rtr.runnable == runnable) {
                        return rtr;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public final boolean postTaskDelayed(Runnable runnable, long delayMillis) {
        ActionDispatcherImpl dispatcher = this;

        Logger2.debug("ActionDispatcherImpl", "postTaskDelayed %s %d", runnable, delayMillis);
        RunnableTask task = new RunnableTask(dispatcher, runnable);
        addTask(task);
        if (!dispatcher.mHandler.postDelayed(task, delayMillis)) {
            dispatcher.removeTask(task);
            return false;
        }
        return true;
    }

    @Override
    public final boolean cancelTask(Runnable runnable) {
        ActionDispatcherImpl dispatcher = this;
        RunnableTask task = dispatcher.findTask(runnable);
        Logger2.debug("ActionDispatcherImpl", "cancelTask %s", task);

        if (task != null) {
            dispatcher.mHandler.removeCallbacks(task);
            dispatcher.removeTask(task);
            return true;
        }
        return false;
    }

    /**
     * Unlike removeRunnable, this posts an idle check when nothing remains. The check rereads the
     * count on the main thread, so work added in between suppresses onIdle.
     */
    private void removeTask(Runnable runnable) {
        ActionDispatcherImpl dispatcher = this;
        dispatcher.removeRunnable(runnable);
        int taskLeft = dispatcher.getRemainedTaskCount();
        Logger2.debug("ActionDispatcherImpl", "*************** removeTask - remained task count: " + taskLeft);
        if (taskLeft == 0) {
            dispatcher.scheduleIdleCheck();
        }
    }

    private void scheduleIdleCheck() {
        ActionDispatcherImpl dispatcher = this;
        mHandler.post(dispatcher::notifyIdle);
    }

    private void notifyIdle() {
        if (idleListener != null && getRemainedTaskCount() == 0) {
            idleListener.onIdle();
        }
    }

    /**
     * Walks handlers in list order and calls each one registered for actionId whose command filter
     * accepts the command id. A result with consumedAction true stops the walk. The return is the
     * last called handler's result, or null when none matched.
     */
    private Bundle dispatchToHandlers(int actionId, Bundle args, int pid, int uid) {
        boolean isCallbackDelivered = false;
        Bundle payload = null;
        List<ActionHandler> handlers;
        // The lock is held only while reading the list reference; iteration happens outside it.
        synchronized (actionHandlers) {
            handlers = actionHandlers;
        }

        // Without an argument function for this action, the command id stays 0.
        int commandId = 0;
        Function<Bundle, Integer> cmdFunc = argumentFunctions.get(actionId);
        if (cmdFunc != null) {
            commandId = cmdFunc.apply(args);
        }

        for (ActionHandler handler : handlers) {
            if (handler == null) {
                continue;
            }
            List<Integer> commands = handler.handlerIds.get(actionId);
            // A handler with no command list for this action accepts any command id; otherwise the
            // id must be in its list. Example: a list of 1 and 2 with command id 0 skips the
            // handler.
            boolean argumentMatched = commands == null || commands.contains(commandId);
            if (handler.handlers.get(actionId) == null || !argumentMatched) {
                continue;
            }

            Logger2.debug("ActionDispatcherImpl", "dispatch action [0x%x:%s]", actionId, handler.getClass().getSimpleName());
            EventLogger.getLogger(mContext).log(String.format(Locale.getDefault(), "ActionDispatcherImpl" + "dispatch action [0x%x:%s]", actionId, handler.getClass().getSimpleName()));

            payload = handler.dispatch(actionId, args, pid, uid);

            if (payload != null && payload.getBoolean("consumedAction", false)) {
                isCallbackDelivered = true;
                break;
            }
            // Any call counts as delivered, whether or not the handler consumed the action.
            isCallbackDelivered = true;
        }

        if (isCallbackDelivered) {
            Logger2.debug("ActionDispatcherImpl", "dispatched action [0x%x]", actionId);
            EventLogger.getLogger(mContext).log(String.format(Locale.getDefault(), "dispatched action [0x%x]", actionId));
        } else {
            Logger2.error("ActionDispatcherImpl", "unknown action 0x%x / pid[%d] uid[%d]", actionId, Binder.getCallingPid(), Binder.getCallingUid());
            payload = null;
        }

        return payload;
    }

    @Override
    public final Bundle dispatch(int actionId, Bundle args, int pid) {
        try {
            // For this action, the byte array under "data" is replaced by its mapping when one is
            // returned. args is changed in place, so the caller's Bundle sees the new bytes.
            if (actionId == 2162689 && AccessoryDataMapper.hasMappings()) {
                byte[] originData, mappedData;
                originData = args.getByteArray("data");
                mappedData = AccessoryDataMapper.mapAccessoryData(originData);
                if (mappedData != null) {
                    args.putByteArray("data", mappedData);
                }
            }

            // Initializers run in order under their list's lock and are then cleared, so only the
            // first dispatch runs them. If one throws, the list is not cleared, the rest are
            // skipped, and the next dispatch runs all of them again.
            synchronized (initializers) {
                if (!initializers.isEmpty()) {
                    initializers.forEach((initializer) -> runInitializer(actionId, args, initializer));
                    initializers.clear();
                }
            }

            // Listed actions are queued on the executor instead of being handled directly.
            if (isIgnoredAction(actionId)) {
                return BundleBuilder.createResult(enqueue(actionId, args, pid, 0));
            }

            return dispatchToHandlers(actionId, args, pid, 0);
        } catch (Throwable t) {
            Logger2.exception("ActionDispatcherImpl", t);
            if ((actionId == 2490625 || actionId == 2621697) && (t instanceof SecurityException || t instanceof UnsupportedOperationException)) {
                throw t;
            }
            if (t instanceof RemoteException) {
                throw t;
            }
            return null;
        }
    }

    private static void runInitializer(int actionId, Bundle args, Initializer action) {
        action.initExecute(actionId, args);
    }

    @Override
    public final int getRemainedTaskCount() {
        int queueSize = -1, extCount = -1, totalCount;
        try {
            synchronized (lock) {
                queueSize = runningTasks.size();
                extCount = extTaskCount;
                totalCount = queueSize + extCount;
            }
            return totalCount;
        } finally {
            Logger2.debug("ActionDispatcherImpl", "getRemainedTaskCount [%d|%d]", queueSize, extCount);
        }
    }

    @Override
    public final void setIdleListener(IdleListener listener) {
        idleListener = listener;
    }

    @Override
    public final void increaseExtTaskCount() {
        // Only raises the count; no idle check is posted because the total cannot reach zero here.
        synchronized (lock) {
            extTaskCount++;
        }
    }

    @Override
    public final void decreaseExtTaskCount() {
        ActionDispatcherImpl dispatcher = this;

        synchronized (dispatcher.lock) {
            if (dispatcher.extTaskCount > 0) {
                dispatcher.extTaskCount--;
            }
        }
        int taskCount = dispatcher.getRemainedTaskCount();
        Logger2.debug("ActionDispatcherImpl", "*************** decreaseExtTaskCount - remained task count: " + taskCount);
        if (taskCount == 0) {
            dispatcher.scheduleIdleCheck();
        }
    }

    private boolean isIgnoredAction(int actionId) {
        synchronized (actionIds) {
            return actionIds.contains(actionId);
        }
    }

    @Override
    public final void close() throws IOException {
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Wrapper posted to the main handler. It runs the caller's Runnable, swallowing any Throwable,
     * then removes itself so the count drops even after a failure. findTask matches on its
     * runnable field.
     */
    static final class RunnableTask implements Runnable {
        private final ActionDispatcherImpl dispatcher;
        private final Runnable runnable;

        private RunnableTask(ActionDispatcherImpl dispatcherImpl, Runnable delegator) {
            this.dispatcher = dispatcherImpl;
            this.runnable = delegator;
        }

        @Override
        public final void run() {
            RunnableTask task = this;
            try {
                Logger2.debug("ActionDispatcherImpl", "************** RunnableTask begins");
                task.runnable.run();
                Logger2.debug("ActionDispatcherImpl", "************** RunnableTask ends");
            } catch (Throwable t) {
                if (Logger2.isDebugMode()) {
                    Logger2.error("ActionDispatcherImpl", t.toString());
                }
            }
            task.dispatcher.removeTask(task);
        }
    }

    /**
     * Unit of work for one enqueued action: calls dispatchToHandlers on the executor thread,
     * discards the payload, and always removes itself afterwards. Throwables are logged only in
     * debug mode.
     */
    static final class ActionTask implements Runnable {
        private final ActionDispatcherImpl dispatcher;
        private final int action;
        private final Bundle args;
        private final int callerPid;
        private final int callerUid;

        ActionTask(ActionDispatcherImpl dispatcherImpl, int actionId, Bundle bArgs, int pid, int uid) {
            this.dispatcher = dispatcherImpl;
            this.action = actionId;
            this.args = bArgs;
            this.callerPid = pid;
            this.callerUid = uid;
        }

        @Override
        public final void run() {
            long elapsedTime;
            try {
                Logger2.debug("ActionDispatcherImpl", "*************** Task begins - action[0x%x]", action);
                long startTime = System.nanoTime();
                dispatcher.dispatchToHandlers(action, args, callerPid, callerUid);
                // Nanoseconds divided by 1,000,000 give whole milliseconds; for example 2,500,000
                // ns logs as 2.
                elapsedTime = (System.nanoTime() - startTime) / 1000000;
                Logger2.debug("ActionDispatcherImpl", "*************** Task ends - action[0x%x] elapsedTime[%d]", action, elapsedTime);
            } catch (Throwable e) {
                if (Logger2.isDebugMode()) {
                    Logger2.error("ActionDispatcherImpl", e.toString());
                }
            }
            dispatcher.removeTask(this);
        }
    }
}
