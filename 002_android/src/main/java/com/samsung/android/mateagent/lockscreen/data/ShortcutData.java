/*
 * Holds one lock-screen shortcut's display and launch details and is created through Builder. The
 * Builder constructor fixes the exec type, sets every string to empty and sets the icon to null.
 * build() copies the builder fields into a new instance through the package-private constructor
 * that takes a byte. Apart from index, the copied fields are public and can still be changed after
 * build().
 */
package com.samsung.android.mateagent.lockscreen.data;

import android.graphics.drawable.Drawable;

public final class ShortcutData {
    public String applicationClass;
    public String applicationDeepLink;
    public String applicationPackage;
    private String index;
    public Drawable icon;
    public String mLabel;
    public int mExecType;
    public String webLinkUrl;

    /**
     * The byte argument only separates this constructor's signature from the private one it
     * forwards to.
     */
    ShortcutData(Builder builder, byte b) {
        this(builder);
    }

    public static final class Builder {
        public Drawable icon;
        public String mLabel;
        /**
         * Package-private, so code outside this package can set the exec type only through the
         * Builder constructor.
         */
        int mExecType;
        public String webLinkUrl;
        public String index;
        public String applicationPackage;
        public String applicationClass;
        public String applicationDeepLink;

        public Builder(int exectype) {
            this.index = "";
            this.icon = null;
            this.mLabel = "";
            this.webLinkUrl = "";
            this.applicationPackage = "";
            this.applicationClass = "";
            this.applicationDeepLink = "";
            this.mExecType = exectype;
        }

        public final ShortcutData build() {
            return new ShortcutData(this, (byte) 0);
        }
    }

    private ShortcutData(Builder builder) {
        this.index = builder.index;
        this.icon = builder.icon;
        this.mLabel = builder.mLabel;
        this.mExecType = builder.mExecType;
        this.webLinkUrl = builder.webLinkUrl;
        this.applicationPackage = builder.applicationPackage;
        this.applicationClass = builder.applicationClass;
        this.applicationDeepLink = builder.applicationDeepLink;
    }

    @Override
    public final String toString() {
        return "ShortcutData{mIndex='" + this.index + '\'' + ", mIcon=" + this.icon + ", mLabel='" + this.mLabel + '\'' + ", mExecType=" + this.mExecType + ", mWebLinkUrl='" + this.webLinkUrl + '\'' + ", mApplicationApppkg='" + this.applicationPackage + '\'' + ", mApplicationAppclass='" + this.applicationClass + '\'' + ", mApplicationAppdeeplink='" + this.applicationDeepLink + '}';
    }
}
