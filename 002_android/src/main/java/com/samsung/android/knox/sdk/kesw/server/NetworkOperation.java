package com.samsung.android.knox.sdk.kesw.server;

/**
 * Names each server call whose outcome OperationDispatcher reports; ReturnCode's two values decide
 * which listener method is called.
 */
public enum NetworkOperation {
    GSLB_SEG_LOOKUP,
    GSLB_UMC_LOOKUP,
    GSLB_PROXY_LOOKUP,
    GKSL_SERVICE_LOOKUP,
    GKSL_DEVICEID_LOOKUP,
    GKSL_PROFILEID_LOOKUP,
    GKSL_ACCESSORYUID_LOOKUP,
    /**
     * AsyncResponseCallback compares operation names by toString to pick response masking for
     * GET_PROFILE, ENROLL_DEVICE and REGISTER_DEVICE.
     */
    GET_PROFILE,
    GET_CUSTOMIZATION_DATA,
    GET_DEVICE,
    ENROLL_DEVICE,
    REGISTER_DEVICE,
    DELETE_DEVICE,
    UPDATE_DEVICE,
    BULK_RESULT;

    public enum ReturnCode {
        SUCCESS(),
        FAILURE();

        private ReturnCode() {
        }
    }

    private NetworkOperation() {
    }
}
