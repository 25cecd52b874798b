package com.samsung.android.sdk.friends.fsl;

/**
 * Thrown by the friends SDK when an accessory was closed or the agent could not be reached.
 */
public class FslException extends Exception {
    public FslException(String message) {
        super(message);
    }

    public FslException(String message, Throwable cause) {
        super(message, cause);
    }
}
