/*
 * Turns the server's list of name-value attributes into typed subscription fields, following the
 * key table above. The constructor passes a non-empty list to applyAttributes, which switches on
 * each name and parses its string value. Unknown names are skipped, and a null or empty list
 * leaves every field at its zero default. Remaining time and duration arrive in minutes and are
 * stored in milliseconds.
 */
package com.samsung.android.matecommon.model.logic.services.subscription;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//key: attr_nm -> attr_val
//svcName -> <string>
//svcStart, svcEnd, ctntStart, ctntEnd, marketingPushUpd -> <long>
//svcRemain, ctntRemain, ctntDur -> <minutes>, kept in millis
//svcExt, ctntExt -> <int>
//activated, marketingPushOpt -> true/false
public final class SubscriptionInfo {

    public String serviceName;
    public long serviceStart;
    public long serviceEnd;
    public long serviceRemain;
    private int serviceExt;

    public long contentStart;
    public long contentEnd;
    private long contentDuration;
    private int contentExt;
    public long contentRemain;
    private boolean activated;
    private boolean marketingPushOpt;
    private long marketingPushUpdate;

    public SubscriptionInfo(List<Attribute> attributes) {
        if (attributes != null && attributes.size() > 0) {
            applyAttributes(attributes);
        }
    }

    /**
     * Attributes are applied in list order, so a repeated name keeps its last value. Failures are
     * not caught: a non-numeric value throws NumberFormatException out of the constructor, and a
     * null element or null name throws NullPointerException at the switch.
     */
    private void applyAttributes(List<Attribute> attributes) {
        for (Attribute attribute : attributes) {
            switch (attribute.name) {
                case "svcName":
                    serviceName = attribute.value;
                    break;
                case "svcStart":
                    serviceStart = Long.parseLong(attribute.value);
                    break;
                case "svcEnd":
                    serviceEnd = Long.parseLong(attribute.value);
                    break;
                case "svcRemain":
                    // Minutes to milliseconds: svcRemain "90" becomes 90 × 60000 = 5,400,000.
                    serviceRemain = (Long.parseLong(attribute.value) * 60000);
                    break;
                case "svcExt":
                    serviceExt = Integer.parseInt(attribute.value);
                    break;
                case "activated":
                    // Boolean.parseBoolean is true only for "true", ignoring case, so "1" or "yes"
                    // yields false.
                    activated = Boolean.parseBoolean(attribute.value);
                    break;
                case "ctntStart":
                    contentStart = Long.parseLong(attribute.value);
                    break;
                case "ctntEnd":
                    contentEnd = Long.parseLong(attribute.value);
                    break;
                case "ctntRemain":
                    contentRemain = (Long.parseLong(attribute.value) * 60000);
                    break;
                case "ctntDur":
                    contentDuration = (Long.parseLong(attribute.value) * 60000);
                    break;
                case "ctntExt":
                    contentExt = Integer.parseInt(attribute.value);
                    break;
                case "marketingPushOpt":
                    marketingPushOpt = Boolean.parseBoolean(attribute.value);
                    break;
                case "marketingPushUpd":
                    marketingPushUpdate = Long.parseLong(attribute.value);
                    break;
            }
        }
    }

    /**
     * Raw attr_nm and attr_val pair. The value stays a string until a reader such as
     * applyAttributes parses it.
     */
    public static final class Attribute {
        @SerializedName("attr_nm")
        String name;
        @SerializedName("attr_val")
        String value;
    }
}
