package com.samsung.android.mateagent.viewer.data;

/**
 * Fields are public and mutable; every caller reads and writes the same shared instance.
 */
public final class ContentsServiceInfo {
    public String mServiceDescription;
    public String mServiceIcon;
    public String mServiceName;
    public String mResourceId;
    public int mServiceId;
    public int mServiceType;
    private static ContentsServiceInfo instance;

    public static ContentsServiceInfo getInstance() {
        if (instance == null) {
            instance = new ContentsServiceInfo();
        }

        return instance;
    }

    private ContentsServiceInfo() {
    }
}
