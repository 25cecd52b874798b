package com.samsung.android.knox.sdk.kesw.models.gslb;

/**
 * The body of a failed GSLB lookup.
 */
public class LookupServiceError {
    public Error error;

    public Error getError() {
        return this.error;
    }

    public static class Error {
        public int error_code;
        public String error_description;

        public int getError_code() {
            return this.error_code;
        }

        public String getError_description() {
            return this.error_description;
        }
    }
}
