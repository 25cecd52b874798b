/*
 * Answers a service version request with a bundle whose "serviceVersion" is the constant 1,
 * reading no request field; a null request gets null instead.
 */
package com.samsung.android.mateagentsvc.accessory.handler;

import android.os.Bundle;

import com.samsung.android.mateagentsvc.accessory2.ForwardingContext;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.library.util.Logger2;

/**
 * Request a service version
 */
public final class ActionRequestServiceVersion extends ForwardingContext {

    @Override
    public Bundle execute(Bundle params, int serviceId, int pid) {
        if (params == null) {
            return null;
        }
        Logger2.info("ActionRequestServiceVersion", "execute");

        // No registry, network or feature check is made, so every caller gets the same answer.
        return new BundleBuilder()
                .putInt("serviceVersion", 1)
                .bundle;
    }
}
