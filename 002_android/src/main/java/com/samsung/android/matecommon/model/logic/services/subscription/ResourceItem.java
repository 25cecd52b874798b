package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;

public final class ResourceItem {
    @SerializedName("svc_id")
    public int svcId;

    @SerializedName("ser_no")
    public String serialNumber;

    public ResourceItem(int svcId, String serialNumber) {
        this.svcId = svcId;
        this.serialNumber = serialNumber;
    }

    /**
     * svcId must match exactly while the serial ignores case, so "ab12" equals "AB12".
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ResourceItem) {
            final ResourceItem other = (ResourceItem) obj;
            return this.svcId == other.svcId &&
                    this.serialNumber.equalsIgnoreCase(other.serialNumber);
        }
        return false;
    }
}
