/*
 * True when the endpoint policy selected at class initialization is the production one; fixed
 * after that.
 */
package com.samsung.android.mateagent.scheduled.server;

import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

public final class ServerConfig {
    public static final boolean isProduction =
            EnfUrl.selectPolicy() == EnfUrl.POLICY_PRD;
}
