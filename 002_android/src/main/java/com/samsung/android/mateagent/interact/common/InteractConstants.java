package com.samsung.android.mateagent.interact.common;

/**
 * How an accessory reached the agent: the link it uses, the protocol spoken over it and the kind
 * of authentication it needs. The names travel as intent extras to AuthenticatorService.
 */
public final class InteractConstants {
    private InteractConstants() {
    }

    public enum AccType {
        BLE
    }

    public enum ProtocolType {
        UVDM,
        SIMPLE
    }

    public enum AuthenticatorType {
        AuthenticateTypeB
    }
}
