/*
 * Receives the events of a LoadingHelper's invoker and forwards each to the helper's callback when
 * one is set. It turns per-task percentages into an overall percentage using progressBase. A
 * type-0 success ends the load through helper.finish. A type-2 error either finishes and reports,
 * or, when another accessory is activated and a type-9 apply is queued, empties the queue, queues
 * that accessory's theme and reruns under a replacement listener.
 */
package com.samsung.android.mateagent.contentLoading;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.contentLoading.action.ContentLoadingCallback;
import com.samsung.android.mateagent.contentLoading.action.LoadingInvokerBase;
import com.samsung.android.mateagent.lockscreen.LockScreenStarter;
import com.samsung.android.mateagent.model.flags.BitFlags;
import com.samsung.android.matecommon.library.util.Logger;

/**
 * forwards loading events to the callback of the helper and tracks the overall progress.
 */
public final class LoadingProgressCallback implements ContentLoadingCallback {
    final LoadingHelper helper;

    public LoadingProgressCallback(LoadingHelper loadingHelper) {
        this.helper = loadingHelper;
    }

    @Override
    public final void onStart(int type, String message) {
        if (this.helper.callback != null) {
            this.helper.callback.onStart(type, message);
        }
    }

    @Override
    public final void onError(int type, int errorCode) {
        Logger.info("LoadingHelper", "onError : " + type + ", errorCode : " + errorCode);
        String activatedSerial;
        if (type == 2) {
            activatedSerial = this.helper.mDbManager.getActivatedAccessorySerial();
            // Without an activated accessory or a queued type-9 apply there is nothing to fall
            // back to, so the load is finished and the error reported.
            if (Strings.isNullOrEmpty(activatedSerial) ||
                !this.helper.loader.hasAction(9)) {
                this.helper.finish();
                if (this.helper.callback != null) {
                    this.helper.callback.onError(2, errorCode);
                    return;
                }
                return;
            }
            LoadingInvokerBase invoker = this.helper.loader;
            // Pending actions are removed so only the re-queued theme runs; after the listener
            // swap this object gets no more invoker events.
            while (!invoker.actions.isEmpty()) {
                invoker.actions.remove(0);
            }
            this.helper.resolveAndApplyTheme(activatedSerial);
            // Only onSuccess is passed on for the re-apply run; its starts, errors, cancellations and
            // progress are dropped.
            this.helper.loader.listener = new ContentLoadingCallback() {
                @Override
                public final void onSuccess(int successType) {
                    // On type 0 the lock screen is restarted when this accessory's state has bit 2
                    // and forceApply is off, and then the load is finished.
                    if (successType == 0) {
                        if (BitFlags.hasAnyBits(helper.mDbManager.getFeatureState(helper.mSerialNumber), 2L)
                            && !helper.forceApply) {
                            ContentApplier.clear();
                            LockScreenStarter.startLockScreenForce2();
                        }
                        helper.finish();
                    }
                    if (helper.callback != null) {
                        helper.callback.onSuccess(successType);
                    }
                }

                @Override
                public final void onStart(int messageType, String message) {
                }

                @Override
                public final void onError(int errorType, int code) {
                }

                @Override
                public final void onCancelled(int startType) {
                }

                @Override
                public final void onProgress(int progressType, int percent) {
                }
            };
            this.helper.loader.executeAction();
            return;
        }
        if (this.helper.callback != null) {
            this.helper.callback.onError(type, errorCode);
        }
    }

    @Override
    public final void onCancelled(int type) {
        if (this.helper.callback != null) {
            this.helper.callback.onCancelled(type);
        }
    }

    @Override
    public final void onSuccess(int type) {
        Logger.info("LoadingHelper", "onSuccess : " + type);
        // Type 0 finishes the helper without adding to progressBase. Type 7 adds 100 per apply
        // unit, so getLimit(7) of 3 adds 300, and a limit of 0 or less counts as 1. Other types
        // add 100.
        switch (type) {
            case 0:
                this.helper.finish();
                break;
            case 7:
                int applySize = 1;
                if (this.helper.loader != null) {
                    applySize = this.helper.loader.getLimit(type);
                    if (applySize <= 0) {
                        applySize = 1;
                    }
                }
                LoadingHelper loadingHelper = this.helper;
                loadingHelper.progressBase += applySize * 100;
                break;
            default:
                LoadingHelper loadingHelper2 = this.helper;
                loadingHelper2.progressBase += 100;
                break;
        }
        if (this.helper.callback != null) {
            this.helper.callback.onSuccess(type);
        }
    }

    @Override
    public final void onProgress(int type, int percent) {
        // The divisor is the action count (at least 1) plus the extra units of a multi-theme
        // apply. Example: 2 actions, getLimit(7) 3, progressBase 100 and percent 50 give size 4
        // and (100 + 50) / 4 = 37 by integer division.
        int size = 1;
        if (this.helper.loader != null) {
            size = this.helper.loader.actionCount;
            if (size <= 0) {
                size = 1;
            }
            int applySize = this.helper.loader.getLimit(7);
            if (applySize > 1) {
                size += applySize - 1;
            }
        }
        int totalPercent = (this.helper.progressBase + percent) / size;
        // Logging is limited to task percents that are whole tens.
        if (percent % 10 == 0) {
            Logger.info("LoadingHelper", "%d = (%d + %d) / %d", totalPercent, percent, Integer.valueOf(this.helper
                .progressBase), Integer.valueOf(size));
        }
        if (this.helper.callback != null) {
            this.helper.callback.onProgress(type, totalPercent);
        }
    }
}
