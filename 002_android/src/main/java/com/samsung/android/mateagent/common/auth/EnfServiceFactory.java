package com.samsung.android.mateagent.common.auth;

import android.content.Context;

import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;

/**
 * Creates an EnfClient for a given context; it should return non-null when possible.
 */
public interface EnfServiceFactory {
    /**
     * Create enf client.
     *
     * @param context a context.
     * @return non-null if possible.
     */
    EnfClient createClient(Context context);

    default EnfClient build(Context context) { return createClient(context); }
}
