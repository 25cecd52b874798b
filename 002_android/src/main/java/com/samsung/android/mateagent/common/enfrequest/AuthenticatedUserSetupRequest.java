/*
 * An EnfClient that sends an asynchronous content-setup request for one resource id. execute
 * formats EnfUrl's setup path with the id, the language, flagState and the login id, and chooses
 * the header set by environment. It then starts an EnfConnectionTask on AsyncTask's shared thread
 * pool, keeps it in tasks and returns before any response.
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

final class AuthenticatedUserSetupRequest extends EnfClient {

    /**
     * Log tag used by execute's two debug lines.
     */
    private String TAG = "AuthenticatedUserSetup";
    private String mResourceId;
    /**
     * True selects header option 10 instead of 9, matching the URL the factory picked with the
     * same flag.
     */
    private boolean isAlternateEnv;

    public AuthenticatedUserSetupRequest(final Context context, final boolean isAlternateEnv,
                                         final EnfUrl url, final String resourceId) {
        super(context, url);
        mResourceId = resourceId;
        this.isAlternateEnv = isAlternateEnv;
    }

    @Override
    public final void execute(final EnfListener listener, final int loginId) {
        Logger2.debug(TAG, "request()");

        String optionVer = "";
        // Test mode forces flagState true ahead of formatting and adds a req_ver parameter with
        // the test label.
        if (TestModeConfig.Provider.getInstance().isEnabled()) {
            setFlagState(true);
            optionVer = ("&req_ver=" + TestModeConfig.Provider.getInstance().label);
        }

        // Arguments follow getContentSetupPath's placeholder order: resource id, language, flag
        // state, login id.
        String urlReq = mUrl + String.format(Locale.getDefault(), EnfUrl.getContentSetupPath(), mResourceId,
                EnfRequestOption.getLanguage(), flagState, loginId) + optionVer;
        Logger2.debug(TAG, "url : " + Logger2.mask(urlReq));
        LinkedHashMap<String, String> requestHeaders = EnfRequestOption.getHeaders(mContext, isAlternateEnv ?
                10 : 9);

        final EnfConnectionTask task = new EnfConnectionTask(HttpServices.createDefaultService(), listener,
                requestHeaders, 0);
        // Runs on the shared pool; the listener gets the outcome once the task finishes.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlReq);
        tasks.add(task);
    }
}
