/*
 * Produces AuthenticatedUserSetupRequest clients for a single resource id. The URL is chosen once
 * at construction, selectChinaContent when isAlternateEnv is true and selectContent otherwise. The
 * flag is also handed on, so each request's headers agree with the chosen URL.
 */
package com.samsung.android.mateagent.common.enfrequest;

import android.content.Context;

import com.samsung.android.mateagent.common.auth.EnfServiceFactory;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

public final class AuthenticatedUserSetupRequestFactory implements EnfServiceFactory {

    private boolean isAlternateEnv;
    private EnfUrl url;
    private String mResourceId;

    public AuthenticatedUserSetupRequestFactory(final boolean isAlternateEnv, final String resourceId) {
        this.url = isAlternateEnv ? EnfUrl.selectChinaContent() : EnfUrl.selectContent();
        this.mResourceId = resourceId;
        this.isAlternateEnv = isAlternateEnv;
    }

    @Override
    public final EnfClient createClient(final Context context) {
        // Every call returns a fresh client built from the same URL, flag and resource id.
        return new AuthenticatedUserSetupRequest(context, isAlternateEnv, this.url, this.mResourceId);
    }
}
