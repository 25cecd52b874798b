/*
 * Joins Wi-Fi networks from a list of credentials, unless the device is already connected.
 * connectWifi2 builds a WifiConfiguration for each credential, using decrypt2 to AES-decrypt its
 * password with the caller's key. It then adds the network through WifiManager, turns Wi-Fi on if
 * needed, enables that network and reconnects. toHexId is a separate formatting helper.
 */
package com.samsung.android.mateagent.common.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger2;

import java.nio.charset.Charset;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class WifiConnector
{
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    public static void connectWifi2(List<WifiCredential> wifiConfigs, String key)
    {
        Logger2.info("WifiSetting", "connectWifi()");
        // Returns early when already connected, so no credential is added at all.
        if (ConnectivityUtil.isConnected(AppContextHolder.getContext()))
        {
            Logger2.info("WifiSetting", "already connected");
            return;
        }
        if ((wifiConfigs == null) || (wifiConfigs.size() == 0))
        {
            Logger2.info("WifiSetting", "wifiConfigs is null");
            return;
        }
        WifiManager wifiManager = (WifiManager)AppContextHolder.getContext().getSystemService("wifi");
        for (WifiCredential wifiConfig : wifiConfigs)
        {
            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            // SSID and pre-shared key are wrapped in double quotes, as WifiConfiguration expects
            // for text values.
            wifiConfiguration.SSID = String.format("\"%s\"", new Object[] { wifiConfig.ssid });
            // A RuntimeException, including one rethrown by decrypt2, is only printed, and the
            // loop moves on to the next credential.
            try
            {
                wifiConfiguration.preSharedKey = String.format("\"%s\"", new Object[] { decrypt2(wifiConfig.password, key) });
                int netId = wifiManager.addNetwork(wifiConfiguration);
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                // Passing true disables other configured networks, so each later credential
                // replaces the earlier choice.
                wifiManager.enableNetwork(netId, true);
                wifiManager.reconnect();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
    }

    private static String decrypt2(String encryptedString, String keyString)
    {
        Logger2.info("WifiSetting", "decrypt()");
        if (null == encryptedString) {
            return null;
        }
        // AES accepts only 16, 24 or 32 key bytes; any other UTF-8 length fails in init and
        // surfaces as a RuntimeException.
        SecretKeySpec skeySpec = new SecretKeySpec(keyString.getBytes(UTF8_CHARSET), "AES");
        try
        {
            byte[] encryptedBytes = Base64.decode(encryptedString.getBytes(UTF8_CHARSET), 0);
            // NoPadding CBC needs whole 16-byte blocks. A decoded length of 20, for example,
            // returns the Base64 input unchanged.
            if (encryptedBytes.length % 16 != 0) {
                return encryptedString;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, skeySpec, new IvParameterSpec("1111111111111111".getBytes(UTF8_CHARSET)));

            byte[] plaintext = cipher.doFinal(encryptedBytes);

            // Every "{" is removed, including any that belong to the password itself.
            String decryptedString = new String(plaintext, UTF8_CHARSET).replace("{", "");
            Logger2.info("WifiSetting", "password decrypted");
            return decryptedString;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public static String toHexId(int id)
    {
        // For example, 255 gives "000000ff00000000", and -1 gives "ffffffff00000000" because the
        // int is printed as unsigned hex.
        return String.format("%08x", new Object[] { Integer.valueOf(id) }) + "00000000";
    }
}
