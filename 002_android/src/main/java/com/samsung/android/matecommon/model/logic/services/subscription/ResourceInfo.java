/*
 * Gson model of a resource lookup reply: a list of service entries, each with service id, serial
 * number, custom info and name-value status attributes. The static getRemainingContentTime finds
 * the "ctntRemain" value in the first entry only and returns it as a Long, or -1 when the lookup
 * comes up empty.
 */
package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.subscription.SubscriptionInfo.Attribute;

import java.util.List;

public final class ResourceInfo {
    @SerializedName("rsrc")
    public List<ServiceEntry> resources;

    /**
     * Returns -1L in several cases: self, the list or the first entry's attributes are null; the
     * list is empty; no attribute is named ctntRemain; or its value fails Long.parseLong. The
     * first matching attribute wins. Unlike SubscriptionInfo, the value is not scaled, so "90"
     * returns 90.
     */
    public static Long getRemainingContentTime(ResourceInfo self) {
        List<ServiceEntry> arr = (self != null) ? self.resources : null;
        List<Attribute> attributes = (arr != null && arr.size() > 0) ? arr.get(0).getResourceStatus() : null;
        Attribute ctntRemain = null;
        if (attributes != null) {
            for (Attribute attr : attributes) {
                if (attr != null && "ctntRemain".equals(attr.name)) {
                    ctntRemain = attr;
                    break;
                }
            }
        }
        String value = (ctntRemain != null) ? ctntRemain.value : null;
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                final String repoGetResInfo = "RepoGetResInfo";
                Logger2.logWarnNoFile(repoGetResInfo, e.toString());
            }
        }
        return -1L;
    }

    public static class ServiceEntry {

        @SerializedName("svc_id")
        public String svcId;

        @SerializedName("ser_no")
        public String serNo;

        @SerializedName("cp_custm_info")
        public CustomInfo custmInfo;

        @SerializedName("rsrc_st")
        public List<Attribute> resourceStatus;

        public final List<Attribute> getResourceStatus(){
            return resourceStatus;
        }

    }
}
