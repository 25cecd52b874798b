/*
 * Instance-method wrapper that reads the full device serial number from the EnfRequestOption
 * singleton on every call.
 */
package com.samsung.android.mateagent.lite.domain.model;

import com.samsung.android.mateagent.common.auth.EnfRequestOption;

public class EnfRequestOptionWrapper {

    public String getFullDeviceSerialNum() {
        return EnfRequestOption.getInstance().getFullDeviceSerialNum();
    }
}
