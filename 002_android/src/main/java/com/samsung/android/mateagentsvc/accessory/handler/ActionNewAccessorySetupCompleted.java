/*
 * Records that setup of a new accessory has finished. It reads a service id ("paramInt0") and
 * three id strings from the bundle. Only when the id passes MateData.isValidServiceId and all
 * three strings are non-empty does it update the accessory registry and broadcast state 4 for the
 * cpDuid/cpFuid pair. It returns a true result, or null on any rejected input.
 */
package com.samsung.android.mateagentsvc.accessory.handler;

import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.mateagentsvc.accessory2.ForwardingContext;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.Collections;

/**
 * Requests to store newly registered accessory info and
 * notify its completed setting information.
 */
public final class ActionNewAccessorySetupCompleted extends ForwardingContext {

    @Override
    public Bundle execute(Bundle params, int serviceId, int pid) {
        if (params == null) {
            return null;
        }
        Logger2.info("ActionNewAccessorySetupCompleted", "execute");

        // This default is used when "paramInt0" is absent; whether it is accepted is decided only
        // by isValidServiceId below.
        int sdid = 16777215;
        if (params != null) {
            sdid = params.getInt("paramInt0", 16777215);
        }
        String fuid = params.getString("paramStr0");
        String cpDuid = params.getString("paramStr1");
        String cpFuid = params.getString("paramStr2");

        if (!MateData.isValidServiceId(sdid)
                || TextUtils.isEmpty(fuid)
                || TextUtils.isEmpty(cpFuid)
                || TextUtils.isEmpty(cpDuid)) {
            return null;
        }

        // The stored info is updated before the broadcast, so the notification is sent only after
        // the registry call has returned.
        getAccessoryRegistry().updateAccessoryInfo(sdid, fuid, cpDuid, cpFuid);
        getBroadcaster().notifyStateChanged(Collections.singletonList(cpDuid),
                Collections.singletonList(cpFuid), 4);

        return BundleBuilder.createResult(true);
    }
}
