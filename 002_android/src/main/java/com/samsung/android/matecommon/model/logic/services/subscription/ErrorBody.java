package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;

public class ErrorBody {

        // parsing
        @SerializedName("rcode")
        public long resultCode = 0L;

        @SerializedName("rmsg")
        public String resultMessage = null;

        // http status code
        public int statusCode;

        /**
         * Takes rcode and rmsg from the parsed body but always uses the given HTTP status, never
         * other.statusCode.
         */
        public final void copyFrom(ErrorBody other, int httpStatus) {
            this.resultCode = other.resultCode;
            this.resultMessage = other.resultMessage;
            this.statusCode  = httpStatus;
        }

}
