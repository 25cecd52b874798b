/*
 * Builds the body of a policy query, which Gson turns into JSON. Under "svc" it holds service ids
 * as decimal strings. Under "rsrc" it holds resources, each pairing a service id string with a
 * serial number.
 */
package com.samsung.android.matecommon.model.logic.services.policy;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class PolicyRequest {

  @SerializedName("svc")
  private List<String> services = new ArrayList<>();

  @SerializedName("rsrc")
  List<Resource> resources;

  public PolicyRequest(int serviceId, String deviceId) {

    services.add(Integer.toString(serviceId));

    List<Resource> resources = new ArrayList<>();
    // A null or empty device id gives an empty resource list, not null, so (5, "") becomes svc
    // ["5"], rsrc [].
    if (!TextUtils.isEmpty(deviceId)) {
      resources.add(new Resource(serviceId, deviceId));
    }
    this.resources = resources;
  }

  public PolicyRequest(List<Integer> serviceIds, List<Resource> resources) {
    // Drops repeated ids while keeping their first order, so [3, 3, 4] becomes ["3", "4"]. A null
    // list or null element throws while unboxing or iterating.
    for (Integer serviceId : serviceIds) {
      final String serviceString = Integer.toString(serviceId);
      if (!services.contains(serviceString)) {
        services.add(serviceString);
      }
    }

    // The caller's list is kept by reference, not copied.
    this.resources = resources;
  }

  public static final class Resource {

    @SerializedName("svc_id")
    String serviceId;

    @SerializedName("ser_no")
    String serialNumber;

    public Resource(int serviceId, String serialNumber) {
      this.serviceId = Integer.toString(serviceId);
      this.serialNumber = serialNumber;
    }
  }
}
