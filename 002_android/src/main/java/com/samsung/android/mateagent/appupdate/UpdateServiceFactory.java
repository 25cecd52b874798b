/*
 * The single place that picks the UpdateService2 implementation; each call builds a new
 * RemoteUpdateService.
 */
package com.samsung.android.mateagent.appupdate;

import android.content.Context;

public final class UpdateServiceFactory {
    public static UpdateService2 create(final Context context) {
        return new RemoteUpdateService(context);
    }
}
