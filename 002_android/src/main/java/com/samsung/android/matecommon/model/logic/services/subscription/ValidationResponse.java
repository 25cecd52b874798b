/*
 * Gson model of the validation reply, with one registration record per resource. Each record gives
 * an expiry flag and time, remaining time, registration status, current and maximum registration
 * counts, and the last marketing-push update time.
 */
package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ValidationResponse {
    @SerializedName("rsrc")
    public List<ResourceRegistration> resources;

    public static final class ResourceRegistration {
        @SerializedName("expr_yn")
        public int expirationYn;

        @SerializedName("expr_time")
        public long expirationTime;

        @SerializedName("remain_time")
        public long remainTime;

        @SerializedName("reg_st")
        public int registrationStatus;

        @SerializedName("reg_cnt")
        public int registrationCount;

        @SerializedName("max_reg_cnt")
        public int maxRegistrationCount;

        @SerializedName("mktg_push_upd_time")
        public long marketingPushUpdateTime;
    }
}
