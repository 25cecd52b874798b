/*
 * Plain mutable holder for one app's details, with public fields that start as empty strings, zero
 * or false rather than null.
 */
package com.samsung.android.mateagent.model.appinfo;

public class AppInfo {
    public String name = "";

    public String id = "";

    public String mPackageName = "";

    public String versionName = "";

    public double ratio = 0.0;

    public int versionCode = 0;

    public String label = "";

    public String installPath = "";

    public int type = 0;

    public boolean mIsDefault = false;

    public String url = "";

    public String description = "";
}
