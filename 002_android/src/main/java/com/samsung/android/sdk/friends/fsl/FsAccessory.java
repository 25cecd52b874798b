package com.samsung.android.sdk.friends.fsl;

/**
 * An accessory as the friends SDK shows it to a client app. Every call throws FslException once
 * the accessory was closed or the agent cannot be reached.
 */
public interface FsAccessory {
    boolean isAttached() throws FslException;

    int getServiceId() throws FslException;

    String getSerialNumber() throws FslException;

    /** Whether the accessory's content was set up on this device. */
    boolean isSetup() throws FslException;

    /** Whether the accessory's service period has ended. */
    boolean isExpired() throws FslException;

    int getServiceType() throws FslException;

    String getResourceId() throws FslException;

    long getTimestamp() throws FslException;
}
