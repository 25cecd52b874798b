/*
 * Gson model of a resource token string with its expiry, read from "expr_time" as a long.
 */
package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;

public final class ResourceToken {
    @SerializedName("rsrc_tkn")
    public String token;

    @SerializedName("expr_time")
    public long expiry;
}
