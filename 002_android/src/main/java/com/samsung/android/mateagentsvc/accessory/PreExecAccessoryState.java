/*
 * Screens each accessory state change event before further handling. It reports the event as
 * consumed by returning a bundle flagged consumedAction, or returns null to let it continue. It
 * registers itself for that event in its constructor and parses the event bundle into MateData. It
 * asks for an app update when parsing fails or the type is unknown. It records attach and detach
 * through DispatchedAccessory in SecureStore.
 */
package com.samsung.android.mateagentsvc.accessory;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.mateagentsvc.core.ActionHandler;
import com.samsung.android.mateagentsvc.condition.DispatchedAccessory;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.BundleHandler;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.data.MateDataBundles;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.service.client.SecureStore;

import java.util.function.Consumer;

/**
 * <p>
 *     Pre-processes accessory state change events and decides
 *     whether an event is consumed before further processing.
 * </p>
 *
 */
public final class PreExecAccessoryState extends ActionHandler implements BundleHandler {
    private static final String TAG = "PreExecAccessoryState";

    private final Context mContext;
    private final SecureStore mateService;
    private final Consumer<MateData> updateCallback;
    private final String appName;

    /**
     * Initialize
     *
     * @param context Context
     * @param mate mate server
     * @param consumer callback invoked when an app update is required
     * @param name name
     */
    public PreExecAccessoryState(Context context, SecureStore mate, Consumer<MateData> consumer,
                                 String name) {
        mContext = context;
        mateService = mate;
        updateCallback = consumer;
        appName = name;

        register(2162689, this);
    }

    /**
     * This method is invoked when an accessory event occurs.
     *
     * @param data of accessory to be processed during an accessory event.
     * @param event of accessory connection state.
     * @param delay delay
     *
     * @return a bundle marking the action as consumed, or null if it is not consumed.
     */
    @Override
    public final Bundle execute(Bundle data, int event, int delay) {
        if (data == null) {
            return null;
        }

        Logger2.logf(TAG, "ActionAccessoryStateChanged");

        boolean updating = false, consumed = false;
        MateData mateData = MateDataBundles.fromBundle(data);

        boolean attached = data.getBoolean("attached", false);
        // A bundle that fails to parse gets this fallback id, which must still pass
        // isValidServiceId before the dispatched store is touched.
        int serviceId = mateData != null ? mateData.mServiceId : 16777215;

        updating = isUpdatingRequired(mateData);

        // Any event needing an update is consumed, but the callback fires only for attach events;
        // a detach of an unparsable or unknown accessory is consumed without a callback.
        if (updating) {
            if (!attached) {
                // no update is triggered for a detached accessory
                updating = false;
            }
            consumed = true;
        } else if (mateData != null) {
            Logger2.logf(TAG, "serviceType[0x%04x] serviceId[0x%08x]  attached[%s]",
                    mateData.type, Logger2.loggableId(serviceId), attached);
        }

        if (updating && updateCallback != null) {
            Logger2.error(TAG, "This app updating is required.\nCurrent version: "
                    + PackageUtil.getVersionName(mContext, "com.samsung.android.mateagent"));
            // Callback exceptions are swallowed so the consumed result is still returned to the
            // dispatcher.
            try {
                updateCallback.accept(mateData);
            } catch (Exception e) {
                // ignored
            }
        }

        Logger2.logf(TAG, "conditions for updating dispatched accessory consumed[%s] attached[%s] svcId[0x%08x]",
                consumed, attached, Logger2.loggableId(serviceId));

        // Attach events already consumed for an update skip the dispatched store, while every
        // other event with a valid id updates it. Example: a detach of a known accessory for which
        // updateDispatchedAccessory returns false becomes consumed. An attach in the same
        // situation stays unconsumed, and null is returned.
        if (consumed && attached) {
            // consumed
        } else if (MateData.isValidServiceId(serviceId) &&
                !DispatchedAccessory.updateDispatchedAccessory(mateService, attached, serviceId)) {
            if (!consumed) {
                if (!attached) {
                    Logger2.logf(TAG, "no previous attached event");
                    consumed = true;
                }
            }
        }

        if (consumed && !updating) {
            Logger2.logf(TAG, "no action accessory: " + mateData);
        }

        if (consumed) {
            return new BundleBuilder().putBoolean("consumedAction", true).bundle;
        }

        return null;
    }

    /**
     * Null MateData counts as needing an update, as does any type rejected by isKnownTypeAndRange.
     */
    private static boolean isUpdatingRequired(MateData mateData) {
        if (mateData == null) {
            Logger2.error(TAG, "isUpdatingRequired: illegal mate format");
            return true;
        }
        if (MateData.isKnownTypeAndRange(mateData.type)) {
            return false;
        }
        Logger2.error(TAG, "isUpdatingRequired: unknown svc type");
        return true;
    }
}
