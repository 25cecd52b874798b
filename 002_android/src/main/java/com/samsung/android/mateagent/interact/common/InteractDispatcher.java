package com.samsung.android.mateagent.interact.common;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.mateagent.interact.authenticator.AuthenticatorService;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.library.util.Logger2;

/**
 * Hands a found accessory to AuthenticatorService, which connects to it and authenticates it.
 */
public final class InteractDispatcher {
    private InteractDispatcher() {
    }

    public static void dispatch(InteractConstants.AccType accType, InteractConstants.ProtocolType protocolType,
                                InteractConstants.AuthenticatorType authenticatorType, ScanResult scanResult,
                                boolean isFromSTApp) {
        startAuthenticatorService(accType, protocolType, authenticatorType, scanResult, isFromSTApp);
    }

    /**
     * The service runs in the foreground, so it is started as a foreground service.
     */
    public static void startAuthenticatorService(InteractConstants.AccType accType,
                                                 InteractConstants.ProtocolType protocolType,
                                                 InteractConstants.AuthenticatorType authenticatorType,
                                                 ScanResult scanResult, boolean isFromSTApp) {
        Context context = AppContextHolder.getContext();
        Intent intent = new Intent(context, AuthenticatorService.class);
        intent.putExtra("accessoryExtraData", scanResult);
        intent.putExtra("isFromSTApp", isFromSTApp);
        intent.putExtra("accType", accType.name());
        intent.putExtra("protocolType", protocolType.name());
        intent.putExtra("authenticatorType", authenticatorType.name());
        Logger2.logInfoNoFile("InteractDispatcher", "startAuthenticatorService " + accType + ", " + protocolType);
        context.startForegroundService(intent);
    }
}
