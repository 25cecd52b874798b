/*
 * Gson request body that sends a list of ResourceItem keys together with the device's unique id.
 */
package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;

import java.util.List;

 public final class ValidationRequest {
    @SerializedName("rsrc")
    List<ResourceItem> resources;

    @SerializedName("uniq_dvc_id")
    private String uniqueDeviceId;

    public ValidationRequest(List<ResourceItem> resources, String uniqueDeviceId) {
        this.resources = resources;
        this.uniqueDeviceId = uniqueDeviceId;
    }
}
