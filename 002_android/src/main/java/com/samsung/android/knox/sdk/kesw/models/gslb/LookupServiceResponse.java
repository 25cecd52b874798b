package com.samsung.android.knox.sdk.kesw.models.gslb;

import java.util.List;

/**
 * The GSLB lookup result: the service looked up and the endpoints that serve it.
 */
public class LookupServiceResponse {
    public String service;
    public List<EndPoint> endpoint;

    public String getService() {
        return this.service;
    }

    public List<EndPoint> getEndpoint() {
        return this.endpoint;
    }

    public static class EndPoint {
        public String protocol;
        public String url;
        public int port;

        public String getProtocol() {
            return this.protocol;
        }

        public String getUrl() {
            return this.url;
        }

        public int getPort() {
            return this.port;
        }
    }
}
