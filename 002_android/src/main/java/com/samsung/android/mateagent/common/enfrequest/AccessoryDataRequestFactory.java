/*
 * Implements EnfServiceFactory by capturing a URL and an AccessoryData at construction and passing
 * both, with the Context given later, to a new AccessoryDataRequest on every createClient call.
 */
package com.samsung.android.mateagent.common.enfrequest;

import android.content.Context;

import com.samsung.android.mateagent.common.auth.EnfServiceFactory;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfClient;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

public final class AccessoryDataRequestFactory implements EnfServiceFactory {

    private final AccessoryData mAccessoryData;
    private EnfUrl url;


    public AccessoryDataRequestFactory(final EnfUrl url, final AccessoryData accessoryData) {
        this.url = url;
        this.mAccessoryData = accessoryData;
    }

    @Override
    public final EnfClient createClient(final Context context) {
        // Each call builds a separate client, all sharing the same AccessoryData reference.
        return new AccessoryDataRequest(context, this.url, this.mAccessoryData);
    }
}
