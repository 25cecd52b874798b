package com.samsung.android.knox.sdk.kesw.server;

/**
 * Listener interface for Network operations.
 * Abstract callbacks for onOperationSucceeded and onOperationFailed
 */
public interface OperationListener {
    /**
     * Abstract callback to indicate the success of an operation.
     *
     * @param operation Network operation . For ex .GSLB_SEG_LOOKUP.
     */
    void onOperationSucceeded(NetworkOperation operation);

    /**
     * Abstract callback to indicate the failure of an operation.
     *
     * @param operation  Network operation .
     * @param returnCode return code of the operation.
     * @param statusCode status code from backend.
     */
    void onOperationFailed(NetworkOperation operation, NetworkOperation.ReturnCode returnCode, int statusCode);
}
