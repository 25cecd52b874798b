/*
 * Gives ListenerMgr an accessory's serial number for masked debug logging without knowing the
 * concrete type.
 */
package com.samsung.android.sdk.friends.accessory;

public interface SerialHolder {
    String getSerialNumber();
}
