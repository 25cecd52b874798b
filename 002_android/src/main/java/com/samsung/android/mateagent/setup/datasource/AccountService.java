/*
 * Wraps another SetupContracts.LocalDataSource and adds nothing of its own. Each of the eight
 * methods passes its arguments unchanged and returns the delegate's result, so asynchronous
 * results reach the caller's callbacks straight from the delegate. Any LocalDataSource can be
 * wrapped, such as the CloudAuthDataSource returned by SetupDataProvider.createAuthSource.
 */
package com.samsung.android.mateagent.setup.datasource;

import com.samsung.android.mateagent.setup.cloudinit.InitDataCallback;
import com.samsung.android.mateagent.setup.cloudinit.SetupContracts;
import com.samsung.android.mateagent.setup.datasource.model.SetupState;
import com.samsung.android.matecommon.model.logic.services.ServiceCallbacks;

import java.util.function.Consumer;

/**
 * Forwards every call to the wrapped auth data source.
 */
public final class AccountService implements SetupContracts.LocalDataSource {

    /**
     * Set only by the constructor; the wrapper keeps no other state.
     */
    private SetupContracts.LocalDataSource delegateAuth;

    /**
     * There is no null check: a null delegate fails with a NullPointerException on the first
     * forwarded call.
     */
    public AccountService(SetupContracts.LocalDataSource delegateAuth) {
        this.delegateAuth = delegateAuth;
    }

    @Override
    public boolean isModelAvailable() {
        return this.delegateAuth.isModelAvailable();
    }
    @Override
    public boolean isPolicyRequired() {
        return this.delegateAuth.isPolicyRequired();
    }
    @Override
    public void runWithErrorHandler(String userId, Runnable runnable, Consumer<Throwable> consumer) {
        this.delegateAuth.runWithErrorHandler(userId, runnable, consumer);
    }
    @Override
    public void requestRegister(int serviceId, String resourceId, ServiceCallbacks.SuccessListener successListener) {
        this.delegateAuth.requestRegister(serviceId, resourceId, successListener);
    }
    @Override
    public void updateResInfo(boolean forceUpdate, String resourceId, ServiceCallbacks.ErrorListener errorListener) {
        this.delegateAuth.updateResInfo(forceUpdate, resourceId, errorListener);
    }
    @Override
    public void requestAuthData(int serviceId, String resourceId, InitDataCallback authDataCallback) {
        this.delegateAuth.requestAuthData(serviceId, resourceId, authDataCallback);
    }
    @Override
    public SetupState getSetupState(int serviceId, String resourceId) {
        return this.delegateAuth.getSetupState(serviceId, resourceId);
    }
    @Override
    public void dispose() {
        // Forwarding dispose also releases the wrapped source, so whoever disposes the wrapper
        // ends the delegate's use as well.
        this.delegateAuth.dispose();
    }
}
