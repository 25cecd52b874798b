/*
 * Wraps a SetupContracts.CloudDataSource and forwards each of its nine methods with unchanged
 * arguments, returning the delegate's result. It makes no connectivity check of its own:
 * isModelAvailable returns exactly what the delegate reports.
 */
package com.samsung.android.mateagent.setup.datasource;

import com.samsung.android.mateagent.setup.cloudinit.InitDataCallback;
import com.samsung.android.mateagent.setup.cloudinit.SetupContracts;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetPolicy;

public final class NetworkChecker implements SetupContracts.CloudDataSource {
    /**
     * Set once by the constructor; no other state is kept.
     */
    private SetupContracts.CloudDataSource delegateRegister;

    /**
     * A null delegate is accepted here and fails with a NullPointerException at the first call.
     */
    public NetworkChecker(SetupContracts.CloudDataSource delegateRegister) {
        this.delegateRegister = delegateRegister;
    }

    @Override
    public boolean isModelAvailable() {
        return this.delegateRegister.isModelAvailable();
    }
    @Override
    public void fetchDeviceInfo(int serviceId, String resourceId, InitDataCallback initDataCallback) {
        this.delegateRegister.fetchDeviceInfo(serviceId, resourceId, initDataCallback);
    }
    @Override
    public void fetchAccountInfo(int serviceId, String resourceId, InitDataCallback initDataCallback) {
        this.delegateRegister.fetchAccountInfo(serviceId, resourceId, initDataCallback);
    }
    @Override
    public void requestPolicy(int serviceId, String resourceId, RepoGetPolicy policyData, InitDataCallback initDataCallback) {
        this.delegateRegister.requestPolicy(serviceId, resourceId, policyData, initDataCallback);
    }
    @Override
    public String getTncUrl() {
        // The four URL getters return the delegate's strings as they are, with no null or format
        // check.
        return this.delegateRegister.getTncUrl();
    }
    @Override
    public String getPpUrl() {
        return this.delegateRegister.getPpUrl();
    }
    @Override
    public String getPduUrl() {
        return this.delegateRegister.getPduUrl();
    }
    @Override
    public String getEulaUrl() {
        return this.delegateRegister.getEulaUrl();
    }
    @Override
    public void dispose() {
        // Disposing the wrapper disposes the delegate too.
        this.delegateRegister.dispose();
    }
}
