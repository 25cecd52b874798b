/*
 * Static pass-through to ActivationPolicy that exposes its lookup of the activated accessory and
 * its activation setter, adding no logic of its own.
 */
package com.samsung.android.mateagent.common.activation;

import com.samsung.android.mateagent.model.beans.AccessoryData;

@SuppressWarnings("WeakerAccess")
public final class ActivationFacade {
    // facade for ActivationPolicy (wrapper)
    public static AccessoryData getActivatedAccessory() {
        return ActivationPolicy.getActivatedAccessory2();
    }

    public static boolean setActivatedAccessory(String serialNumber, boolean activated) {
        return ActivationPolicy.setActivatedAccessory(serialNumber, activated);
    }

}
