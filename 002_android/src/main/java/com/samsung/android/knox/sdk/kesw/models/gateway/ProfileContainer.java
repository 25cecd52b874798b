package com.samsung.android.knox.sdk.kesw.models.gateway;

import java.util.List;

/**
 * The root of the gateway's /profiles response: the enrollment profiles in the order the gateway
 * lists them.
 */
public class ProfileContainer {
    public List<ProfileInfo> elements;

    public List<ProfileInfo> getElements() {
        return this.elements;
    }
}
