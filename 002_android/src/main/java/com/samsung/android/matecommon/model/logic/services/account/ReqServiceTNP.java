/*
 * Gson request body that pairs a service id with a list of TnpItem entries. Each entry holds a
 * tnpType and a tnpVersion string, and both classes only keep their constructor arguments for
 * serialization.
 */
package com.samsung.android.matecommon.model.logic.services.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReqServiceTNP {

    @SerializedName("serviceId")
    String serviceId;

    @SerializedName("tnpList")
    List<TnpItem> tnpList;

    public ReqServiceTNP(String serviceId, List<TnpItem> tnpList) {
        // The list reference is stored, not copied, so changes the caller makes later appear in
        // the serialized body.
        this.serviceId = serviceId;
        this.tnpList = tnpList;
    }

    public static final class TnpItem {
        @SerializedName("tnpType")
        String tnpType;

        @SerializedName("tnpVersion")
        String tnpVersion;

        public TnpItem(String tnpType, String tnpVersion) {
            this.tnpType = tnpType;
            this.tnpVersion = tnpVersion;
        }
    }
}
