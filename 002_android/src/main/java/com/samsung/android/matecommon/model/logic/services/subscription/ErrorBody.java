package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;

public class ErrorBody {

        // parsing
        @SerializedName("rcode")
        public long errorCode = 0L;

        @SerializedName("rmsg")
        public String errorMessage = null;

        // http status code
        public int httpStatus;

        /**
         * Takes rcode and rmsg from the parsed body but always uses the given HTTP status, never
         * other.httpStatus.
         */
        public final void setError(ErrorBody other, int httpStatus) {
            this.errorCode = other.errorCode;
            this.errorMessage = other.errorMessage;
            this.httpStatus  = httpStatus;
        }

}
