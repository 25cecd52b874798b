/*
 * Builds AuthenticatedUserRequest clients for one resource id. The URL is fixed at construction:
 * selectChinaContent when isAlternateEnv is true, selectContent otherwise. The same flag is passed
 * on, so each request's header choice matches the chosen URL.
 */
package com.samsung.android.mateagent.common.enfrequest;

import android.content.Context;

import com.samsung.android.mateagent.common.auth.EnfServiceFactory;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

public final class AuthenticatedUserRequestFactory implements EnfServiceFactory {

    private boolean isAlternateEnv;
    private EnfUrl url;
    private String mResourceId;

    public AuthenticatedUserRequestFactory(final boolean isAlternateEnv, final String resourceId) {
        this.url = isAlternateEnv ? EnfUrl.selectChinaContent() : EnfUrl.selectContent();
        this.mResourceId = resourceId;
        this.isAlternateEnv = isAlternateEnv;
    }

    @Override
    public final EnfClient createClient(final Context context) {
        // A new client per call, all sharing this factory's URL and resource id.
        return new AuthenticatedUserRequest(context, isAlternateEnv, this.url, this.mResourceId);
    }
}
