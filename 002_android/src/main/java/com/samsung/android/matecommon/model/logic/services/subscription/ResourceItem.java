/*
 * Gson key made of a service id and a serial number. equals needs the same id and compares serial
 * numbers ignoring case, so (5, "ab12") equals (5, "AB12") but not (6, "ab12").
 */
package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;

public final class ResourceItem {
    @SerializedName("svc_id")
    public int serviceId;

    @SerializedName("ser_no")
    public String serialNumber;

    public ResourceItem(int svcId, String serialNumber) {
        this.serviceId = svcId;
        this.serialNumber = serialNumber;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ResourceItem) {
            final ResourceItem other = (ResourceItem) obj;
            return this.serviceId == other.serviceId &&
                    this.serialNumber.equalsIgnoreCase(other.serialNumber);
        }
        return false;
    }
}
