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

    /** Length of the data the accessory carries; 0 when it has none. */
    int getDataLength() throws FslException;

    // The names the agent's callers use for the calls above.
    default boolean isConnected() throws FslException { return isAttached(); }
    default boolean isAccessoryConnected() throws FslException { return isAttached(); }
    default boolean isSetupCompleted() throws FslException { return isSetup(); }
    default boolean isSetupWizardCompleted() throws FslException { return isSetup(); }
    default long getTimeStamp() throws FslException { return getTimestamp(); }
}
