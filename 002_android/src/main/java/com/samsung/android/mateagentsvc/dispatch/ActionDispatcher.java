/*
 * Contract for a component that routes numeric actions with Bundle arguments to handlers, either
 * at once through dispatch or queued through enqueue. It also runs delayed tasks and tracks
 * outstanding work so an idle listener can be told when none remains. Builder gathers handlers,
 * initializers, action ids and per-action argument functions, matching the constructor arguments
 * of ActionDispatcherImpl.
 */
package com.samsung.android.mateagentsvc.dispatch;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.samsung.android.mateagentsvc.core.ActionHandler;
import com.samsung.android.mateagentsvc.callback.Initializer;
import com.samsung.android.matecommon.service.client.SecureStore;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface ActionDispatcher extends Closeable {
    interface IdleListener {
        void onIdle();
    }

    Bundle dispatch(int action, Bundle args, int pid);
    boolean enqueue(int action, Bundle args, int pid, int uid);
    boolean postTaskDelayed(Runnable task, long delayMillis);
    boolean cancelTask(Runnable task);
    int getRemainedTaskCount();

    void setIdleListener(IdleListener listener);
    /**
     * Counts work done outside the dispatcher so it also holds off the idle notice; each increase
     * needs a matching decrease.
     */
    void increaseExtTaskCount();
    void decreaseExtTaskCount();

    final class Builder {
        public SecureStore callbackList;
        public Context mContext;

        public final List<ActionHandler> actionHandlers = new ArrayList<>();
        public final List<Initializer> initializers = new ArrayList<>();
        public final List<Integer> actionIds = new ArrayList<>();
        /**
         * Maps an action id to a function that derives a command id from the arguments.
         */
        public final SparseArray<Function<Bundle, Integer>> argumentFunctions = new SparseArray<>();

        /**
         * Nulls and initializers already added, by equals, are ignored; returns the builder for
         * chaining.
         */
        public final Builder addInitializer(Initializer initializer) {
            if (initializer != null && !initializers.contains(initializer)) {
                initializers.add(initializer);
            }
            return this;
        }

        /**
         * Same rule as addInitializer: nulls and duplicates are dropped.
         */
        public final Builder addActionHandler(ActionHandler handler) {
            if (handler != null && !actionHandlers.contains(handler)) {
                actionHandlers.add(handler);
            }
            return this;
        }
    }
}
