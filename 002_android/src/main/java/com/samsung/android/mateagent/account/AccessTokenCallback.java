package com.samsung.android.mateagent.account;

/**
 * Receives the result of an access token request.
 */
public interface AccessTokenCallback {
    /**
     * Called with the token details when the request succeeds.
     */
    void onSuccess(TokenInfo tokenInfo);

    /**
     * Called when the request fails or times out.
     */
    void onFailure();
}
