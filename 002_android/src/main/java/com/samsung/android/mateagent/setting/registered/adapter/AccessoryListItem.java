/*
 * Holds one registered accessory row, plus the checked flag that selection counts read.
 */
package com.samsung.android.mateagent.setting.registered.adapter;

public final class AccessoryListItem {
    public String address;
    public boolean checked;
    public long lastConnectedTime;
    public String name;
    public String serialNumber;
    public int type;
}
