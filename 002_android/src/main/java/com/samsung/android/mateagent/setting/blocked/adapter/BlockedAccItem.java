package com.samsung.android.mateagent.setting.blocked.adapter;

/**
 * List item which contains attribute of blocked accessory
 *
 */
public final class BlockedAccItem {

    /**
     * serial number of the accessory
     */
    public String serialNumber;

    /**
     * name of the accessory
     */
    public String name;

    /**
     * component type of the accessory
     */
    public String type;

    /**
     * time when the accessory is blocking
     */
    public long blockedTime;
}
