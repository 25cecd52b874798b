/*
 * Holds a lock-screen layout setting that Gson reads or writes under the JSON names in the
 * SerializedName annotations: a version, plus service box (with nested clock info), wallpaper,
 * shortcut and capture sections. Section getters create a default section when none is present and
 * store it, so callers always get an object back. equals compares the service box, wallpaper and
 * shortcut sections with null-safe checks, down through clock info, and leaves out both version
 * and capture data. The section classes are inner classes, so each instance belongs to an
 * enclosing DynamicLockDataP.
 */
package com.samsung.android.mateagent.lockscreen.plugin.model;

import com.google.gson.annotations.SerializedName;

public class DynamicLockDataP {

    @SerializedName("version")
    Integer VERSION = 1;

    @SerializedName("service_box_info")
    private ServiceBoxData mServiceBoxData;

    @SerializedName("wallpaper_info")
    private WallpaperData mWallpaperData;

    @SerializedName("shortcut_info")
    private ShortcutData mShortcutData;

    @SerializedName("capture_info")
    private CaptureData mCaptureData;

    /**
     * Lazily creates a default section and keeps it. This changes equality: two objects that both
     * lack a service box are equal, but once one of them calls this getter its section is
     * non-null. The other's null then no longer matches, and equals returns false.
     */
    public ServiceBoxData getServiceBoxData() {
        if (mServiceBoxData == null) {
            mServiceBoxData = new ServiceBoxData();
        }
        return mServiceBoxData;
    }

    public WallpaperData getWallpaperData() {
        if (mWallpaperData == null) {
            mWallpaperData = new WallpaperData();
        }
        return mWallpaperData;
    }

    public ShortcutData getShortcutData() {
        if (mShortcutData == null) {
            mShortcutData = new ShortcutData();
        }
        return mShortcutData;
    }

    /**
     * Creates and keeps a default section like the other getters, but since capture is excluded
     * from equals, this one does not alter equality.
     */
    public CaptureData getCaptureData() {
        if (mCaptureData == null) {
            mCaptureData = new CaptureData();
        }
        return mCaptureData;
    }

    @Override
    protected DynamicLockDataP clone() throws CloneNotSupportedException {
        return (DynamicLockDataP)super.clone();
    }

    // Capture data is not part of the comparison
    @Override
    public boolean equals(Object obj) {
        // The instanceof test also returns false for a null argument.
        if (!(obj instanceof DynamicLockDataP)) {
            return false;
        }

        DynamicLockDataP data = (DynamicLockDataP)obj;
        // Each section matches when both sides are null or when this side's section equals the
        // other's. A non-null section against a null one fails, because the section's own equals
        // rejects null. The nested ifs stop at the first mismatch.
        if ((mServiceBoxData == null && data.mServiceBoxData == null) ||
                (mServiceBoxData != null && mServiceBoxData.equals(data.mServiceBoxData))) {
            if ((mWallpaperData == null && data.mWallpaperData == null) ||
                    (mWallpaperData != null && mWallpaperData.equals(data.mWallpaperData))) {
                if ((mShortcutData == null && data.mShortcutData == null) ||
                        (mShortcutData != null && mShortcutData.equals(data.mShortcutData))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Created by getServiceBoxData with defaults expandable 0 and top -1, and with no clock info
     * until getClockInfo creates one.
     */
    public class ServiceBoxData {

        @SerializedName("expandable")
        Integer mExpandable = 0;

        @SerializedName("service_box_top")
        Integer mServiceBoxTop = -1;

        @SerializedName("clock_info")
        ClockInfo mClockInfo;

        /**
         * Returns the field as stored, so null if setExpandable(null) was called.
         */
        public Integer getExpandable() {
            return mExpandable;
        }

        /**
         * Returns the service_box_top value unchanged: -1 when it was never set, and null if it
         * was set to null.
         */
        public Integer getPaddingTop() {
            return mServiceBoxTop;
        }

        public ClockInfo getClockInfo() {
            if (mClockInfo == null) {
                mClockInfo = new ClockInfo();
            }
            return mClockInfo;
        }

        public void setExpandable(Integer expandable) {
            mExpandable = expandable;
        }

        public void setServiceBoxTop(Integer serviceBoxTop) {
            mServiceBoxTop = serviceBoxTop;
        }

        public void setClockInfo(ClockInfo clockInfo) {
            mClockInfo = clockInfo;
        }

        @Override
        protected ServiceBoxData clone() throws CloneNotSupportedException {
            return (ServiceBoxData)super.clone();
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ServiceBoxData)) {
                return false;
            }

            ServiceBoxData data = (ServiceBoxData)obj;
            // Compares top, then expandable, then clock info. Clock info is compared as stored, so
            // a section whose clock info is still null differs from one where getClockInfo has
            // already created the default.
            if ((mServiceBoxTop == null && data.mServiceBoxTop == null) ||
                    (mServiceBoxTop != null && mServiceBoxTop.equals(data.mServiceBoxTop))) {
                if ((mExpandable == null && data.mExpandable == null) ||
                        (mExpandable != null && mExpandable.equals(data.mExpandable))) {
                    if ((mClockInfo == null && data.mClockInfo == null) ||
                            (mClockInfo != null && mClockInfo.equals(data.mClockInfo))) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Each getter replaces a null field with a fallback instead of returning null: -1 for the
         * paddings and clock type, and 1 for gravity and recover type.
         */
        public class ClockInfo {

            @SerializedName("padding_start")
            Integer mPaddingStart = -1;

            @SerializedName("padding_end")
            Integer mPaddingEnd = -1;

            @SerializedName("clock_type")
            Integer mClockType;

            @SerializedName("gravity")
            Integer mGravity = 1;

            @SerializedName("recover_type")
            Integer mRecoverType = 0;

            public Integer getPaddingStart() {
                return mPaddingStart != null ? mPaddingStart : -1;
            }

            public Integer getPaddingEnd() {
                return mPaddingEnd != null ? mPaddingEnd : -1;
            }

            public Integer getClockType() {
                return mClockType != null ? mClockType : -1;
            }

            public Integer getGravity() {
                return mGravity != null ? mGravity : 1;
            }

            /**
             * The null fallback is 1 while the field starts at 0: a fresh object reports 0, but
             * after setRecoverType(null) it reports 1.
             */
            public Integer getRecoverType() {
                return mRecoverType != null ? mRecoverType : 1;
            }

            /**
             * Takes a primitive int that is boxed, so the clock type cannot be reset to null
             * through this setter.
             */
            public void setClockType(int clockType) {
                mClockType = clockType;
            }

            public void setGravity(Integer gravity) {
                mGravity = gravity;
            }

            public void setPaddingStart(Integer paddingStart) {
                mPaddingStart = paddingStart;
            }

            public void setPaddingEnd(Integer paddingEnd) {
                mPaddingEnd = paddingEnd;
            }

            public void setRecoverType(Integer recoverType) {
                mRecoverType = recoverType;
            }

            @Override
            protected ClockInfo clone() throws CloneNotSupportedException {
                return (ClockInfo)super.clone();
            }

            @Override
            public boolean equals(Object obj) {
                if (!(obj instanceof ClockInfo)) {
                    return false;
                }

                ClockInfo info = (ClockInfo)obj;
                // Compares the stored fields, not the getter results: a clock type left null and
                // one set to -1 both read as -1 yet compare unequal.
                if ((mClockType == null && info.mClockType == null) ||
                        (mClockType != null && mClockType.equals(info.mClockType))) {
                    if ((mGravity == null && info.mGravity == null) ||
                            (mGravity != null && mGravity.equals(info.mGravity))) {
                        if ((mPaddingStart == null && info.mPaddingStart == null) ||
                                (mPaddingStart != null && mPaddingStart.equals(info.mPaddingStart))) {
                            if ((mPaddingEnd == null && info.mPaddingEnd == null) ||
                                    (mPaddingEnd != null && mPaddingEnd.equals(info.mPaddingEnd))) {
                                if ((mRecoverType == null && info.mRecoverType == null) ||
                                        (mRecoverType != null && mRecoverType.equals(info.mRecoverType))) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }
        }
    }

    /**
     * Defaults to update style 0 and recover type 0; as in ClockInfo, getRecoverType falls back to
     * 1 only when the field is null.
     */
    public class WallpaperData {

        @SerializedName("update_style")
        Integer mUpdateStyle = 0;

        @SerializedName("recover_type")
        Integer mRecoverType = 0;

        public Integer getUpdateStyle() {
            return mUpdateStyle;
        }

        public Integer getRecoverType() {
            return mRecoverType != null ? mRecoverType : 1;
        }

        public void setUpdateStyle(Integer updateStyle) {
            mUpdateStyle = updateStyle;
        }

        public void setRecoverType(Integer recoverType) {
            mRecoverType = recoverType;
        }

        @Override
        protected WallpaperData clone() throws CloneNotSupportedException {
            return (WallpaperData)super.clone();
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof WallpaperData)) {
                return false;
            }

            WallpaperData data = (WallpaperData)obj;
            // Both fields must match, with null matching only null.
            if ((mUpdateStyle == null && data.mUpdateStyle == null) ||
                    (mUpdateStyle != null && mUpdateStyle.equals(data.mUpdateStyle))) {
                if ((mRecoverType == null && data.mRecoverType == null) ||
                        (mRecoverType != null && mRecoverType.equals(data.mRecoverType))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Defaults to visibility 0; getShortcutVisibility returns the field as stored, null included.
     */
    public class ShortcutData {

        @SerializedName("visibility")
        Integer mShortcutVisibility = 0;

        public Integer getShortcutVisibility() {
            return mShortcutVisibility;
        }

        public void setShortcutVisibility(Integer shortcutVisibility) {
            mShortcutVisibility = shortcutVisibility;
        }

        @Override
        protected ShortcutData clone() throws CloneNotSupportedException {
            return (ShortcutData)super.clone();
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ShortcutData)) {
                return false;
            }

            ShortcutData data = (ShortcutData)obj;
            if ((mShortcutVisibility == null && data.mShortcutVisibility == null) ||
                    (mShortcutVisibility != null && mShortcutVisibility.equals(data.mShortcutVisibility))) {
                return true;
            }
            return false;
        }
    }

    /**
     * Defaults to type 0. Its equals compares only the type, but DynamicLockDataP.equals never
     * calls it.
     */
    public class CaptureData {

        @SerializedName("type")
        Integer mCaptureType = 0;

        public Integer getType() {
            return mCaptureType;
        }

        public void setCaptureType(Integer captureType) {
            mCaptureType = captureType;
        }

        @Override
        protected CaptureData clone() throws CloneNotSupportedException {
            return (CaptureData)super.clone();
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof CaptureData)) {
                return false;
            }

            CaptureData data = (CaptureData)obj;
            if ((mCaptureType == null && data.mCaptureType == null) ||
                    (mCaptureType != null && mCaptureType.equals(data.mCaptureType))) {
                return true;
            }
            return false;
        }
    }
}
