/*
 * Runs a first-in, first-out queue of LoadingAction steps one at a time and relays each step's
 * callbacks to an outer listener. The head of actions is the current step, and executeAction
 * starts it when it is READY. The class is itself a ContentLoadingCallback. When a callback it
 * receives has a type matching the head, it removes the head and, if autoNext is set, starts the
 * next step. Success is handled on the main thread, while error, cancel and progress are handled
 * on the calling thread. When the queue runs empty, executeAction reports onSuccess(0) to the
 * outer listener.
 */
package com.samsung.android.mateagent.contentLoading.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.contentLoading.theme.ThemePlatformProxy;
import com.samsung.android.mateagent.model.flags.BitFlagHelper;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.database.DatabaseManager;

import java.util.ArrayList;

public abstract class LoadingInvokerBase implements ContentLoadingCallback {
    private static final String TAG = "AbsInvoker";

    public Context mContext;
    public DatabaseManager mDbManager;
    public String mSerialNumber;
    public BitFlagHelper dataModel;
    /**
     * When true, a head that succeeded, was cancelled or was found already finished leads straight
     * into the next executeAction. When false, the caller must drive each step.
     */
    public boolean autoNext = true;

    @Override
    public final void onStart(final int type, final String name) {
        Logger.verbose(TAG, "onStart :: %s", name);
        if (listener != null) {
            listener.onStart(type, name);
        }
    }

    @Override
    public final void onError(final int type, final int result) {
        Logger.verbose(TAG, "onError :: %d, %d", type, result);
        // A callback whose type does not match the head is ignored, so a late report from an
        // action that was already removed cannot remove the current one.
        if (actions.isEmpty() || actions.get(0).mType != type) {
            Logger.verbose(TAG, "actionList is empty || not match current type");
            return;
        }

        // An error only removes the failed step. Unlike cancel and success, it does not start the
        // next action even when autoNext is set.
        actions.remove(0);
        if (listener != null) {
            listener.onError(type, result);
        }
    }

    @Override
    public final void onCancelled(final int type) {
        Logger.verbose(TAG, "onCancelled :: %d", type);
        if (actions.isEmpty() || actions.get(0).mType != type) {
            Logger.verbose(TAG, "actionList is empty || not match current type");
            return;
        }

        actions.remove(0);
        if (listener != null) {
            listener.onCancelled(type);
        }
        if (autoNext) {
            executeAction();
        }
    }

    @Override
    public final void onSuccess(final int type) {
        // Posting moves handleSuccess onto the main thread. The queue change therefore happens
        // after the action's own onSuccess returns and after anything already queued on the main
        // looper.
        new Handler(Looper.getMainLooper()).post(() -> handleSuccess(type));
    }

    @Override
    public final void onProgress(final int type, final int progress) {
        // Only multiples of ten are logged; for example, 30 is logged and 35 is not. Every value
        // is still forwarded to the listener.
        if ((progress % 10) == 0) {
            Logger.verbose(TAG, "onProgress :: %d %d", type, progress);
        }
        if (listener != null) {
            listener.onProgress(type, progress);
        }
    }

    public final boolean isRunning() {
        if (actions.isEmpty()) {
            return false;

        } else {
            // Only the head's state is checked.
            return actions.get(0).mState == LoadingAction.ACTION_STATE_LOADING;
        }
    }

    public final void executeAction() {
        Logger.verbose(TAG, "ExecuteAction");
        // An empty queue means all steps are done, and this is reported upward as onSuccess with
        // type 0.
        if (actions.isEmpty()) {
            if (listener != null) {
                listener.onSuccess(0);
            }
            return;
        }

        logActionList();
        LoadingAction action = actions.get(0);

        switch (action.mState) {
            case LoadingAction.ACTION_STATE_READY:
                // these action types need a network connection
                if (action.mType == 1 || action.mType == 2) {
                    // These network checks leave the action at the head in READY, so a later
                    // executeAction retries it. The outer listener gets error code 0 when there is
                    // no connection at all.
                    if (!ConnectivityUtil.isConnected(mContext)) {
                        Logger.verbose(TAG, "Network disconnected");
                        if (listener != null) {
                            listener.onError(action.mType, 0);
                        }
                        return;

                    } else if (SettingPreferenceUtil.isWifiOnly() && !ConnectivityUtil.isWifiConnected(mContext)) {
                        // Code 4 is reported when wifi-only mode is on and the current connection
                        // is not wifi.
                        Logger.verbose(TAG, "network is unavailable, wifi only mode");
                        if (listener != null) {
                            listener.onError(action.mType, 4);
                        }
                        return;
                    }
                }
                // This method never changes the action's state itself. The action moves on from
                // READY by its own code.
                action.execute();
                break;

            case LoadingAction.ACTION_STATE_LOADING:
                // A LOADING head is already running, so it is not started a second time.
                Logger.error(TAG, "ILLEGAL ACCESS");
                break;

            case LoadingAction.ACTION_STATE_CANCEL:
            case LoadingAction.ACTION_STATE_COMPLETED:
            case LoadingAction.ACTION_STATE_FAIL:
                Logger.error(TAG, "cur step : " + action.mState);
                // A finished head still in the list is dropped here. With autoNext, the recursion
                // continues until it reaches a READY or LOADING head or an empty list.
                actions.remove(0);
                if (autoNext) {
                    executeAction();
                }
                break;

            default:
                break;
        }
    }


    public final void dispose() {
        // Lets each action release its work but keeps the queue and the listener, unlike destroy.
        Logger.verbose(TAG, "dispose");
        for (LoadingAction action : actions) {
            action.dispose();
        }
    }

    public final void destroy() {
        // The outer listener is dropped first so that no further events reach it. Then every
        // action is destroyed, the list is cleared and the theme connection is unbound;
        // actionCount is not reset.
        Logger.verbose(TAG, "destroy");
        if (listener != null) {
            listener = null;
        }

        for (LoadingAction action : actions) {
            action.destroy();
        }

        actions.clear();
        if (themeProxy != null) {
            themeProxy.unbind();
            themeProxy = null;
        }
    }


    public final boolean hasAction(int type) {
        for (LoadingAction action : actions) {
            if (action.mType == type) {
                return true;
            }
        }

        return false;
    }

    public final void addAction(final LoadingAction action) {
        // Appends to the tail, so the new action runs after all earlier ones. actionCount stores
        // the size right after this add and is not reduced when actions are removed.
        Logger.verbose(TAG, "addAction :: %s", action.toString());
        actions.add(action);
        actionCount = actions.size();
    }

    private void handleSuccess(int type) {
        Logger.verbose(TAG, "onSuccess :: %d", type);
        // With nothing queued, this falls through to executeAction, which reports the final
        // onSuccess(0).
        if (actions.isEmpty()) {
            executeAction();
            return;
        }

        // Type 0 is the queue-finished signal: no action is removed, but the listener is told and
        // executeAction runs again. A nonzero type must match the head, otherwise the call is
        // ignored.
        if (type != 0) {
            if (actions.get(0).mType != type) {
                return;
            }

            actions.remove(0);
        }

        if (listener != null) {
            listener.onSuccess(type);
        }

        if (autoNext) {
            executeAction();
        }
    }

    private void logActionList() {
        Logger.verbose(TAG, "=== Loading Action List  ===");
        for (LoadingAction action : actions) {
            Logger.verbose(TAG, action.toString() + " :: " + action.mState);
        }
    }

    public final int getLimit(int type) {
        // The list is scanned only while no positive limit is cached, and the last action of a
        // matching type wins. Once a positive value is cached, it is returned without rescanning,
        // whatever type is passed.
        if (cachedLimit <= 0) {
            for (LoadingAction action : actions) {
                if (action.mType == type) {
                    cachedLimit = action.limit;
                }
            }
        }
        return cachedLimit;
    }


    /**
     * Index 0 is the current step. Every callback and every executeAction call works on this head.
     */
    public ArrayList<LoadingAction> actions = new ArrayList<>();
    public int actionCount = 0;
    private int cachedLimit = 0;

    public ContentLoadingCallback listener;
    public PreferenceStoreImpl settings;
    public Logger mLogUtil;

    /**
     * Owned here: destroy unbinds it and clears the reference.
     */
    public ThemePlatformProxy themeProxy;
}
