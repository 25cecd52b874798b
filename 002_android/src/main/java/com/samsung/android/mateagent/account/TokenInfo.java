package com.samsung.android.mateagent.account;

/**
 * Access token details returned by the Samsung account service.
 */
public final class TokenInfo {
    public String accessToken;
    public String authServerUrl;
    public String cc;

    /**
     * Holds the values passed to onSuccess. Any of them may be null if the service bundle omitted
     * that key.
     */
    public TokenInfo(String accessToken, String authServerUrl, String cc) {
        this.accessToken = accessToken;
        this.authServerUrl = authServerUrl;
        this.cc = cc;
    }
}
