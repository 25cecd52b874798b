/*
 * Receives a cloud setup request's outcome: state to show, state needing no UI, or an error code.
 */
package com.samsung.android.mateagent.setup.cloudinit;

import com.samsung.android.mateagent.setup.datasource.model.ServiceState;

public interface InitDataCallback {
    void onDataReceived(ServiceState state);
    void onNoUiRequired(ServiceState state);
    void onFailure(long risCode);
}
