/*
 * An EnfClient that issues an asynchronous content-init request for one accessory. execute fills
 * EnfUrl's content-init path with a resource id derived from the accessory's internal state, the
 * language, flagState and the login id. It builds headers carrying a parameter from the same
 * state, then starts an EnfConnectionTask on AsyncTask's shared thread pool and records it in
 * tasks, and the listener receives the result.
 */
package com.samsung.android.mateagent.common.enfrequest;

import android.content.Context;
import android.os.AsyncTask;

import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.http.HttpServices;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.TestModeConfig;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfConnectionTask;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfListener;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

import java.util.LinkedHashMap;
import java.util.Locale;

final class AccessoryDataRequest extends EnfClient {

    /**
     * Only its internalState is read, both for the URL's resource id and for the header parameter.
     */
    private final AccessoryData mAccessoryData;

    AccessoryDataRequest(final Context context, final EnfUrl url, final AccessoryData accessoryData) {
        super(context, url);
        mAccessoryData = accessoryData;
    }

    @Override
    public final void execute(final EnfListener listener, final int loginId) {
        Logger2.debug("Anonymous", "request()");

        String optionVer = "";
        // Test mode forces flagState to true before it is formatted into the URL, and appends a
        // req_ver parameter carrying the test label after the formatted path.
        if (TestModeConfig.Provider.getInstance().isEnabled()) {
            setFlagState(true);
            optionVer = ("&req_ver=" + TestModeConfig.Provider.getInstance().label);
        }

        // Arguments must follow the placeholder order of getContentInitPath: resource id,
        // language, flag state, login id.
        String urlReq = mUrl + String.format(Locale.getDefault(), EnfUrl.getContentInitPath(),
                AccessoryData.InternalState.toResourceId(mAccessoryData.internalState), EnfRequestOption.getLanguage(),
                flagState, loginId) + optionVer;
        Logger2.debug("Anonymous", "url : " + Logger2.mask(urlReq));
        LinkedHashMap<String, String> requestHeaders = EnfRequestOption.buildHeaders(mContext, 0,
                AccessoryData.InternalState.toHeaderParam(mAccessoryData.internalState));

        final EnfConnectionTask task = new EnfConnectionTask(HttpServices.createDefaultService(), listener, requestHeaders, 0);
        // execute returns once the task is started; the response reaches the listener from the
        // task, not from this method.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlReq);
        tasks.add(task);
    }
}
