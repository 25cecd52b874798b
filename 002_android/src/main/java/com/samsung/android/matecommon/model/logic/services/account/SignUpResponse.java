/*
 * Gson model of the sign-up reply, carrying the device id and the access token. toString passes
 * both through Logger2.abbreviateString before building the log text.
 */
package com.samsung.android.matecommon.model.logic.services.account;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.matecommon.library.util.Logger2;

//{
//    "duid": "string",
//    "accessToken": "string"
//}
public final class SignUpResponse {

    @SerializedName("duid")
    public String duid;

    @SerializedName("accessToken")
    public String accessToken;

    @Override
    public final String toString() {
        return "duid : " + Logger2.abbreviateString(duid) +
                " accesstoken : " + Logger2.abbreviateString(accessToken);
    }
}
