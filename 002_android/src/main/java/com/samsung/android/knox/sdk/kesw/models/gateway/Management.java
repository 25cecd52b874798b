package com.samsung.android.knox.sdk.kesw.models.gateway;

import java.util.List;

/**
 * A profile's management endpoints: the primary service link and the certificates pinned for it.
 */
public class Management {
    public Link primaryService;
    public List<Certificate> pinnedCertificates;

    public Link getPrimaryService() {
        return this.primaryService;
    }

    public List<Certificate> getPinnedCertificates() {
        return this.pinnedCertificates;
    }

    public static class Link {
        public String href;

        public String getHref() {
            return this.href;
        }
    }

    /** A pinned certificate in PEM form. */
    public static class Certificate {
        public String pem;

        public String getPem() {
            return this.pem;
        }
    }
}
