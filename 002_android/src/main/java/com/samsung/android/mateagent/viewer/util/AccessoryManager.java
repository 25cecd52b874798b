package com.samsung.android.mateagent.viewer.util;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.sdk.friends.fsl.FsAccessory;
import com.samsung.android.sdk.friends.fsl.FslException;

/**
 * Remembers which accessory a download session belongs to, and tells whether an accessory event
 * means that accessory went away.
 */
public final class AccessoryManager {
    private int serviceId = -1;
    private String serialNumber;

    public void follow(int serviceId, String serialNumber) {
        this.serviceId = serviceId;
        this.serialNumber = serialNumber;
    }

    /**
     * True only for the followed accessory once it is no longer attached; events of other
     * accessories, or an accessory that cannot be read any more, give false.
     */
    public boolean isDetached(FsAccessory accessory) {
        try {
            return accessory.getServiceId() == serviceId
                    && accessory.getSerialNumber().equals(serialNumber)
                    && !accessory.isConnected();
        } catch (FslException e) {
            Logger2.info("AccessoryManager", e.toString());
            return false;
        }
    }
}
