/*
 * Plain holder for one shortcut's display data (icon path, size, colors, label) and launch data
 * (package, component, deep link, install URL, URL, mate id, launch type, event id). Setters store
 * values unchanged with no checks, so unset strings read back null and unset ints 0.
 */
package com.samsung.android.mateagent.lite.domain.model;

public class ShortCut {

    /**
     * Style codes 1 to 3; no field or method in this class stores or checks them.
     */
    public static final int SHORTCUT_TYPE_ICON_WITH_TEXT = 0x1;
    public static final int SHORTCUT_TYPE_TEXT = 0x2;
    public static final int SHORTCUT_TYPE_ICON = 0x3;

    private String mPkgName;
    private String mCompName;
    private String mIconPath;
    private String mSize;
    /**
     * Colors are kept as plain ints, and no format is enforced here.
     */
    private int mButtonColor;
    private int mLabelColor;
    private String mLabel;
    private String mMateId;
    private String mDeepLink;
    private String mAppInstallUrl;
    private String mUrl;
    /**
     * Launch type is stored as given, with no range check.
     */
    private int mLaunchType;
    private String mEventId;

    public void setIconPath(String iconPath) {
        mIconPath = iconPath;
    }

    public void setSize(String size) {
        mSize = size;
    }

    public void setButtonColor(int buttonColor) {
        mButtonColor = buttonColor;
    }

    public void setLabelColor(int labelColor) {
        mLabelColor = labelColor;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setMateId(String mateId) {
        mMateId = mateId;
    }

    /**
     * Read back through getAppPackage; setCompName likewise pairs with getAppClass, so getter and
     * setter names differ.
     */
    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public void setCompName(String compName) {
        mCompName = compName;
    }

    public void setDeepLink(String deepLink) {
        mDeepLink = deepLink;
    }

    public void setAppInstallUrl(String appInstallUrl) {
        mAppInstallUrl = appInstallUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setLaunchType(int launchType) {
        mLaunchType = launchType;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public String getAppPackage() {
        return mPkgName;
    }

    public String getAppClass() {
        return mCompName;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public String getSize() {
        return mSize;
    }

    public int getButtonColor() {
        return mButtonColor;
    }

    public int getLabelColor() {
        return mLabelColor;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getLaunchType() {
        return mLaunchType;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getMateId() {
        return mMateId;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public String getAppInstallUrl() {
        return mAppInstallUrl;
    }
}
