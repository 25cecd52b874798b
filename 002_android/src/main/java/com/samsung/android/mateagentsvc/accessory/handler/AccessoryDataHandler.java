/*
 * Unregisters a client callback taken from the "svcCb" binder in the parameters and reports the
 * outcome as a result bundle.
 */
package com.samsung.android.mateagentsvc.accessory.handler;

import android.os.Bundle;

import com.samsung.android.mateagentsvc.accessory2.ForwardingContext;
import com.samsung.android.matecommon.BundleBuilder;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateservice.IAgentServiceCallback;

public final class AccessoryDataHandler extends ForwardingContext {
    @Override
    public final Bundle execute(Bundle params, int arg1, int arg2) {
        if (params == null) {
            return null;
        }
        Logger2.logDebug("ActionUnregisterCallback", "execute");
        IAgentServiceCallback svcCb = IAgentServiceCallback.Stub.asInterface(params.getBinder("svcCb"));
        // Null, not a false result, comes back when the binder is missing or the broadcaster
        // refuses to unregister it.
        return svcCb != null && this.getBroadcaster().unregisterCallback(svcCb) ? BundleBuilder.createResult(true) : null;
    }
}
