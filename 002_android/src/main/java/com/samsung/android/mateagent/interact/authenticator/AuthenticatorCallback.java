package com.samsung.android.mateagent.interact.authenticator;

/**
 * Result of an authentication run: the accessory's friends data and firmware version, or an error
 * code.
 */
public interface AuthenticatorCallback {

    void onSuccess(byte[] data, int firmwareVersion);

    void onError(int error);
}
