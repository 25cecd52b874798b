package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.matecommon.model.logic.services.subscription.SubscriptionInfo.Attribute;

import java.util.List;

public class RegisterResponse {
    @SerializedName("rsrc_id")
    public String rsrcId;

    @SerializedName("cp_svc_id")
    public String cpSvcId;

    /**
     * Same attribute form that SubscriptionInfo consumes; null when rsrc_st is absent.
     */
    @SerializedName("rsrc_st")
    public List<Attribute> resourceStatus;

    /**
     * The token the server gives the registration; kept with the accessory.
     */
    @SerializedName("token")
    public String token;

    /**
     * Whether the service asks for content downloads over Wi-Fi only.
     */
    @SerializedName("wifi_only")
    public boolean wifiOnly;

    public final List<Attribute> getResourceStatus(){
        return resourceStatus;
    }
}
