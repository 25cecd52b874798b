/*
 * Gson request body for registering a device with a subscription service. It carries the service
 * id, serial number, several device identifiers and a marketing-push choice. Every field is
 * private and set once in the constructor.
 */
package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;

public final class RegisterRequest {
    @SerializedName("svc_id")       private int svcId;
    @SerializedName("ser_no")       private String serialNumber;
    @SerializedName("uniq_dvc_id")  private String uniqueDeviceId;
    @SerializedName("hsh_dvc_ser_no") private String hashedSerialNumber;
    @SerializedName("cal_id")       private String calId;
    @SerializedName("iap_dvc_id")   private String iapDeviceId;
    @SerializedName("mktg_push_yn") private int marketingPushYn;

    public RegisterRequest(int svcId,
                           String serialNumber,
                           String uniqueDeviceId,
                           String hashedSerialNumber,
                           String calId,
                           String iapDeviceId,
                           boolean marketingPushYn) {
        this.svcId              = svcId;
        this.serialNumber       = serialNumber;
        this.uniqueDeviceId     = uniqueDeviceId;
        this.hashedSerialNumber = hashedSerialNumber;
        this.calId              = calId;
        this.iapDeviceId        = iapDeviceId;
        // The boolean is sent as an integer flag: true gives "mktg_push_yn": 1 and false gives 0.
        this.marketingPushYn    = marketingPushYn ? 1 : 0;
    }
}
