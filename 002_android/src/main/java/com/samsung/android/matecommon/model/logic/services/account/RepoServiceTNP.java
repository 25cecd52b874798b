/*
 * Gson model of a per-service agreement record that holds the service id and the agreement time as
 * raw strings. Both getters may return null, and toString passes only the id through
 * Logger2.abbreviateString.
 */
package com.samsung.android.matecommon.model.logic.services.account;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.matecommon.library.util.Logger2;

public class RepoServiceTNP {

    @SerializedName("serviceId")
    private String serviceId;

    @SerializedName("agreedAt")
    private String agreedAt;

    /** @return can be null */
    public String getServiceId() {
        return serviceId;
    }

    /** @return can be null */
    public String getAgreedAt() {
        return agreedAt;
    }

    @Override
    public String toString() {
        // agreedAt is printed as received, while the id is abbreviated.
        return "serviceId : " + Logger2.abbreviateString(serviceId) + " agreedAt : " + agreedAt;
    }

}
