package com.samsung.android.mateagent.model.deeplink;

public final class AppLinkInfo {
    /**
     * App package name
     */
    public String mAppPkg;

    /**
     * Plain field with no setter logic; any value may be null.
     */
    public String name;

    /**
     * App deep link
     */
    public String mDeepLink;

    public String target;
}
