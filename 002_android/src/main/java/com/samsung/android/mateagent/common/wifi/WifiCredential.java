/*
 * Mutable pair of a network SSID and its still-encrypted password; WifiConnector reads both fields
 * directly.
 */
package com.samsung.android.mateagent.common.wifi;

public final class WifiCredential
{
    public String password;

    public String ssid;
}
