/*
 * An EnfClient that sends an asynchronous content-renewal request for one resource id. execute
 * formats EnfUrl's renewal path with the id, the language, flagState and the login id. It picks
 * the header set by environment, then runs an EnfConnectionTask on AsyncTask's shared thread pool
 * and keeps it in tasks.
 */
package com.samsung.android.mateagent.common.enfrequest;

import android.content.Context;
import android.os.AsyncTask;

import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.TestModeConfig;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfConnectionTask;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfListener;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

import java.util.LinkedHashMap;
import java.util.Locale;

final class AuthenticatedUserRequest extends EnfClient {

    private final String mResourceId;
    /**
     * Selects header option 10 rather than 9 in execute; the factory uses the same flag to choose
     * the URL.
     */
    private boolean isAlternateEnv;

    AuthenticatedUserRequest(final Context context, final boolean isAlternateEnv, final EnfUrl url, final String resourceId) {
        super(context, url);
        mResourceId = resourceId;
        this.isAlternateEnv = isAlternateEnv;
    }

    @Override
    public final void execute(final EnfListener listener, final int loginId) {
        Logger2.debug("AuthenticatedUser", "request()");

        String optionVer = "";
        // When test mode is on, flagState becomes true before formatting and the test label is
        // appended as req_ver.
        if (TestModeConfig.Provider.getInstance().isEnabled()) {
            setFlagState(true);
            optionVer = ("&req_ver=" + TestModeConfig.Provider.getInstance().label);
        }

        // Placeholder order in getContentRenewalPath: resource id, language, flag state, login id.
        String urlReq = mUrl + String.format(Locale.getDefault(), EnfUrl.getContentRenewalPath(), mResourceId,
                EnfRequestOption.getLanguage(), flagState, loginId) + optionVer;
        Logger2.debug("AuthenticatedUser", "url : " + Logger2.mask(urlReq));
        LinkedHashMap<String, String> requestHeaders = EnfRequestOption.getHeaders(mContext, isAlternateEnv ?
                10 : 9);

        final EnfConnectionTask task = new EnfConnectionTask(HttpServices.createDefaultService(), listener, requestHeaders, 0);
        // The request runs off the calling thread; results arrive through the listener.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlReq);
        tasks.add(task);
    }
}
