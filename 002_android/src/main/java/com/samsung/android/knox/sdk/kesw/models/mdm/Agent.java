package com.samsung.android.knox.sdk.kesw.models.mdm;

/**
 * A link to an MDM agent endpoint.
 */
public class Agent {
    public String href;

    public String getHref() {
        return this.href;
    }
}
