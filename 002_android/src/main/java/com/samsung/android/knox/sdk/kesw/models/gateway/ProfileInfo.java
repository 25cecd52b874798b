package com.samsung.android.knox.sdk.kesw.models.gateway;

import com.samsung.android.knox.sdk.kesw.constants.ServerConstants;

/**
 * One enrollment profile: how the device authenticates, the URL that serves it (the MDM or, with
 * the proxy scheme, the proxy service) and its management block.
 */
public class ProfileInfo {
    public Authentication authentication;
    public String proxyServiceUrl;
    public String mdmUrl;
    public Management management;

    public Authentication getAuthentication() {
        return this.authentication;
    }

    public String getProxyServiceUrl() {
        return this.proxyServiceUrl;
    }

    public String getMdmUrl() {
        return this.mdmUrl;
    }

    public Management getManagement() {
        return this.management;
    }

    public static class Authentication {
        public ServerConstants.AUTH_SCHEME scheme;

        public ServerConstants.AUTH_SCHEME getScheme() {
            return this.scheme;
        }
    }
}
