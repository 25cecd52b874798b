/*
 * Holds lock screen layout settings as one object with four sections (service box with nested
 * clock info, wallpaper, shortcut and capture) that map to JSON keys through Gson annotations.
 * toJsonString and fromJSon convert the whole tree to and from a JSON string. Each section getter
 * creates and stores a default instance on first call, and each section setter ignores null, so a
 * section cannot be cleared once present. The equals methods compare fields null-safely, but
 * several leave fields out, so equality does not mean identical JSON. An origin tag separates data
 * created by DLS from other data.
 */
package com.samsung.android.mateagent.lockscreen.plugin.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DynamicLockDataQ {
    /**
     * Serialized under "version" and set to 2 on every instance built by the constructor; no
     * accessor exists here, so the value is only visible through the JSON.
     */
    @SerializedName("version")
    Integer VERSION = 0x2;
    @SerializedName("origin")
    private Integer origin = 0; // 0: Created by DLS; 1~: Created by Mate

    /**
     * Takes a primitive int that is boxed into the Integer field that isDlsData reads.
     */
    public void setOrigin(int origin){
        this.origin = origin;
    }
    /**
     * The Integer is unboxed for the comparison with 0, so a null origin, for example from
     * "origin": null in JSON, throws NullPointerException instead of returning false.
     */
    public boolean isDlsData(){
        return origin == 0;
    }

    /**
     * Defaults are 0 for expandable and visibility and -1 for top and bottom; the clock info stays
     * null until getClockInfo or setClockInfo fills it.
     */
    public static class ServiceBoxData {
        @SerializedName("expandable")
        Integer mExpandable = 0;

        @SerializedName("service_box_top")
        Integer mServiceBoxTop = -1;

        @SerializedName("service_box_bottom")
        Integer mServiceBoxBottom = -1;

        @SerializedName("clock_info")
        ClockInfo mClockInfo;

        @SerializedName("visibility")
        Integer mVisibility = 0; /* 0: hidden 1: visible */

        public Integer getExpandable() {
            return mExpandable;
        }

        /**
         * Reads the value written by setServiceBoxTop; the getter and setter names differ, and the
         * same holds for getPaddingBottom and setServiceBoxBottom.
         */
        public Integer getPaddingTop() {
            return mServiceBoxTop;
        }

        public Integer getPaddingBottom(){
            return mServiceBoxBottom;
        }

        public Integer getVisibility(){
            return mVisibility;
        }

        /**
         * Creates and keeps a ClockInfo on first call; because ClockInfo is an inner class, the
         * new instance is bound to this ServiceBoxData, and once stored it takes part in equals
         * and in JSON output.
         */
        public ClockInfo getClockInfo() {
            if(mClockInfo == null) {
                mClockInfo = new ClockInfo();
            }
            return mClockInfo;
        }

        public void setExpandable(Integer expandable) {
            mExpandable = expandable;
        }

        public void setServiceBoxTop(Integer top) {
            mServiceBoxTop = top;
        }

        public void setClockInfo(ClockInfo clockInfo) {
            mClockInfo = clockInfo;
        }

        public void setServiceBoxBottom(Integer bottom) {
            mServiceBoxBottom = bottom;
        }

        public void setVisibility(Integer visibility) {
            mVisibility = visibility;
        }

        @Override
        protected ServiceBoxData clone() throws CloneNotSupportedException {
            return (ServiceBoxData)super.clone();
        }

        /**
         * Compares top, bottom, visibility, expandable and clock info null-safely. For example,
         * top -1 against top 10 returns false right away; clock info is compared through
         * ClockInfo.equals, so clock scale never affects the result.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ServiceBoxData) {
                ServiceBoxData valueObject = (ServiceBoxData) obj;
                if ((mServiceBoxTop == null && valueObject.mServiceBoxTop != null) ||
                        (mServiceBoxTop != null && !mServiceBoxTop.equals(valueObject.mServiceBoxTop)))
                    return false;
                if ((mServiceBoxBottom == null && valueObject.mServiceBoxBottom != null) ||
                        (mServiceBoxBottom != null && !mServiceBoxBottom.equals(valueObject.mServiceBoxBottom)))
                    return false;
                if ((mVisibility == null && valueObject.mVisibility != null) ||
                        (mVisibility != null && !mVisibility.equals(valueObject.mVisibility)))
                    return false;
                if ((mExpandable == null && valueObject.mExpandable != null) ||
                        (mExpandable != null && !mExpandable.equals(valueObject.mExpandable)))
                    return false;
                if ((mClockInfo == null && valueObject.mClockInfo != null) ||
                        (mClockInfo != null && !mClockInfo.equals(valueObject.mClockInfo)))
                    return false;
                return true;
            }
            return false;
        }

        /**
         * Not static, unlike the other nested types, so each instance needs an enclosing
         * ServiceBoxData. Clock type and gravity start null, and their getters report -1 for that
         * case.
         */
        public class ClockInfo {
            @SerializedName("clock_type")
            Integer mClockType;

            @SerializedName("gravity")
            Integer mGravity;

            @SerializedName("padding_start")
            Integer mPaddingStart = -1;

            @SerializedName("padding_end")
            Integer mPaddingEnd = -1;

            @SerializedName("recover_type")
            Integer mRecoverType = 0; /* 0: auto recover 1: disable */

            /**
             * A primitive float that defaults to 0.0 and is never null; it is left out of equals.
             */
            @SerializedName("clock_scale")
            float mClockScale;

            public float getScale(){
                return mClockScale;
            }

            /**
             * The four Integer getters swap null for a fallback: setPaddingStart(null) followed by
             * getPaddingStart() returns -1, the same as the untouched default.
             */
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
                return mGravity != null ? mGravity : -1;
            }

            /**
             * Null falls back to 1 (disable, per the field comment) even though the field starts
             * at 0 (auto), so an explicit null reads as disabled rather than auto.
             */
            public Integer getRecoverType() {
                return mRecoverType != null ? mRecoverType : 1;
            }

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

            public void setScale(float scale){
                mClockScale = scale;
            }

            @Override
            protected ClockInfo clone() throws CloneNotSupportedException {
                return (ClockInfo)super.clone();
            }

            /**
             * Checks clock type, gravity, both paddings and recover type null-safely; two clocks
             * that differ only in scale are equal.
             */
            @Override
            public boolean equals(Object obj) {
                if (obj instanceof ClockInfo) {
                    ClockInfo valueObject = (ClockInfo) obj;
                    if ((mClockType == null && valueObject.mClockType != null) ||
                            (mClockType != null &&
                            !mClockType.equals(valueObject.mClockType)))
                        return false;
                    if ((mGravity == null && valueObject.mGravity != null) ||
                            (mGravity != null &&
                            !mGravity.equals(valueObject.mGravity)))
                        return false;
                    if ((mPaddingStart == null && valueObject.mPaddingStart != null) ||
                            (mPaddingStart != null &&
                            !mPaddingStart.equals(valueObject.mPaddingStart)))
                        return false;
                    if ((mPaddingEnd == null && valueObject.mPaddingEnd != null) ||
                            (mPaddingEnd != null &&
                            !mPaddingEnd.equals(valueObject.mPaddingEnd)))
                        return false;
                    if ((mRecoverType == null && valueObject.mRecoverType != null) ||
                            (mRecoverType != null &&
                            !mRecoverType.equals(valueObject.mRecoverType)))
                        return false;
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Defaults are update style 0, recover type 0, an empty path and id -1, so a freshly created
     * instance already has values for every key.
     */
    public static class WallpaperData {
        @SerializedName("update_style")
        Integer mUpdateStyle = 0 ; /* 0: auto update */

        @SerializedName("recover_type")
        Integer mRecoverType = 0;  /* 0: auto  1: disable */

        @SerializedName("path")
        String mPath = ""; /* wallpaper origin only */

        @SerializedName("id")
        Integer mId = -1;

        public Integer getUpdateStyle() {
            return mUpdateStyle;
        }

        /**
         * Uses the same fallback as ClockInfo: a null recover type reads as 1, while the initial
         * value is 0.
         */
        public Integer getRecoverType() {
            return mRecoverType != null ? mRecoverType : 1;
        }

        public String getPath() {
            return mPath;
        }

        public Integer getId() {
            return mId;
        }

        public void setUpdateStyle(Integer updateStyle) {
            mUpdateStyle = updateStyle;
        }

        public void setRecoverType(Integer recoverType) {
            mRecoverType = recoverType;
        }

        public void setPath(String path) {
            mPath = path;
        }

        public void setId(Integer id) {
            this.mId = id;
        }

        @Override
        protected WallpaperData clone() throws CloneNotSupportedException {
            return (WallpaperData)super.clone();
        }

        /**
         * Compares update style, path, id and recover type; a null field equals only a null field
         * on the other object.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof WallpaperData) {
                WallpaperData valueObject = (WallpaperData) obj;
                if ((mUpdateStyle == null && valueObject.mUpdateStyle != null) ||
                        (mUpdateStyle != null && !mUpdateStyle.equals(valueObject.mUpdateStyle)))
                    return false;
                if ((mPath == null && valueObject.mPath != null) ||
                        (mPath != null && !mPath.equals(valueObject.mPath)))
                    return false;
                if ((mId == null && valueObject.mId != null) ||
                        (mId != null && !mId.equals(valueObject.mId)))
                    return false;
                if ((mRecoverType == null && valueObject.mRecoverType != null) ||
                        (mRecoverType != null &&
                                !mRecoverType.equals(valueObject.mRecoverType)))
                    return false;
                return true;
            }
            return false;
        }
    }

    /**
     * Visibility starts at -1, a value outside the 0 and 1 named in its comment, so readers can
     * tell an unset value apart. All other fields stay null until set.
     */
    public static class ShortcutData {
        @SerializedName("visibility")
        Integer mShortcutVisibility = -1; /* 0 : dispear 1 : appear */

        @SerializedName("floatingShortcutEnable")
        Boolean mIsFloatingShortuct;

        @SerializedName("floatingShortcutX")
        Integer mFloatingShortcutX;

        @SerializedName("floatingShortcutY")
        Integer mFloatingShortcutY;

        @SerializedName("shortcutInfo")
        String mShortcutInfo;

        @SerializedName("image_size")
        Integer mImageSize;

        @SerializedName("side")
        Integer mSideMargin;

        @SerializedName("bottom")
        Integer mBottomMargin;

        public Integer getFloatingShortcutX() {
            return mFloatingShortcutX;
        }

        public void setFloatingShortcutX(Integer floatingShortcutX) {
            this.mFloatingShortcutX = floatingShortcutX;
        }

        public Integer getFloatingShortcutY() {
            return mFloatingShortcutY;
        }

        public void setFloatingShortcutY(Integer floatingShortcutY) {
            this.mFloatingShortcutY = floatingShortcutY;
        }

        public String getShortcutInfo() {
            return mShortcutInfo;
        }

        public void setShortcutInfo(String shortcutInfo) {
            this.mShortcutInfo = shortcutInfo;
        }

        public Integer getImageSize() {
            return mImageSize;
        }

        public void setImageSize(Integer imageSize) {
            mImageSize = imageSize;
        }

        /**
         * Reads and writes the margin serialized under "bottom", just as the side margin uses
         * "side".
         */
        public Integer getBottom() {
            return mBottomMargin;
        }

        public void setBottom(Integer bottom) {
            mBottomMargin = bottom;
        }

        public Integer getSideMargin() {
            return mSideMargin;
        }

        public void setSideMargin(Integer sidemargin) {
            mSideMargin = sidemargin;
        }

        public Boolean getFloatingShortcutEnable() {
            return mIsFloatingShortuct;
        }

        public void setFloatingShortcutEnable(Boolean isFloatingShortuct) {
            mIsFloatingShortuct = isFloatingShortuct;
        }

        public Integer getShortcutVisibility(){
            return mShortcutVisibility;
        }

        public void setShortcutVisibility(Integer visibility){
            mShortcutVisibility = visibility;
        }

        @Override
        protected ShortcutData clone() throws CloneNotSupportedException {
            return (ShortcutData)super.clone();
        }

        /**
         * Only visibility is compared, so two shortcuts that differ in floating position, shortcut
         * info, image size or margins still count as equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ShortcutData) {
                ShortcutData valueObject = (ShortcutData) obj;
                if ((mShortcutVisibility == null && valueObject.mShortcutVisibility != null) ||
                        (mShortcutVisibility != null &&
                        !mShortcutVisibility.equals(valueObject.mShortcutVisibility)))
                    return false;
                return true;
            }
            return false;
        }
    }

    /**
     * All four sections start null; with Gson's default settings null fields are left out of the
     * JSON, so a section appears in toJsonString output only after a getter or setter has filled
     * it.
     */
    @SerializedName("service_box_info")
    private ServiceBoxData mServiceBoxData;

    @SerializedName("wallpaper_info")
    private WallpaperData mWallpaperData;

    @SerializedName("shortcut_info")
    private ShortcutData mShortcutData;

    @SerializedName("capture_info")
    private CaptureData mCaptureData;

    /**
     * Calling this getter, even just to read, stores a default section that later shows up in
     * equals and in serialized output; the other three section getters behave the same way.
     */
    public ServiceBoxData getServiceBoxData(){
        if (mServiceBoxData == null) {
            mServiceBoxData = new ServiceBoxData();
        }
        return mServiceBoxData;
    }

    /**
     * A null argument leaves the current section in place, so these setters can replace a section
     * but never remove it.
     */
    public void setServiceBoxData(ServiceBoxData serviceBoxData) {
        if (serviceBoxData != null) {
            mServiceBoxData = serviceBoxData;
        }
    }

    public WallpaperData getWallpaperData() {
        if (mWallpaperData == null) {
            mWallpaperData = new WallpaperData();
        }
        return mWallpaperData;
    }

    /**
     * Setter for the wallpaper section, under the name as it stands; like the other setters it
     * ignores null.
     */
    public void setWallpaerData(WallpaperData wallpaperData) {
        if (wallpaperData != null) {
            mWallpaperData = wallpaperData;
        }
    }

    public ShortcutData getShortcutData() {
        if (mShortcutData == null) {
            mShortcutData = new ShortcutData();
        }
        return mShortcutData;
    }

    public void setShortcutData(ShortcutData shortcutData) {
        if (shortcutData != null) {
            mShortcutData = shortcutData;
        }
    }

    public CaptureData getCaptureData(){
        if (mCaptureData == null) {
            mCaptureData = new CaptureData();
        }
        return mCaptureData;
    }

    public void setCaptureData(CaptureData captureData){
        if (captureData != null) {
            mCaptureData = captureData;
        }
    }

    @Override
    protected DynamicLockDataQ clone() throws CloneNotSupportedException {
        return (DynamicLockDataQ)super.clone();
    }

    /**
     * Compares only the service box, wallpaper and shortcut sections; origin, version and capture
     * data are ignored. A section matches when both sides are null or this side equals the other,
     * so this side null and the other set gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DynamicLockDataQ) {
            DynamicLockDataQ valueObject = (DynamicLockDataQ) obj;
            if ((mServiceBoxData == null && valueObject.mServiceBoxData == null) ||
                    (mServiceBoxData != null
                            && mServiceBoxData.equals(valueObject.mServiceBoxData)))
                if ((mWallpaperData == null && valueObject.mWallpaperData == null) ||
                        (mWallpaperData != null
                                && mWallpaperData.equals(valueObject.mWallpaperData)))
                    if ((mShortcutData == null && valueObject.mShortcutData == null) ||
                            (mShortcutData != null
                                    && mShortcutData.equals(valueObject.mShortcutData)))
                        return true;
            return false;
        }
        return false;
    }

    /**
     * Holds a single capture type that defaults to 0 and is serialized as "type" under
     * "capture_info".
     */
    public static class CaptureData {
        @SerializedName("type")
        Integer mCaptureType = 0;

        public Integer getType() {
            return mCaptureType;
        }

        public void setCaptureType(Integer type) {
            mCaptureType = type;
        }

        @Override
        protected CaptureData clone() throws CloneNotSupportedException {
            return (CaptureData)super.clone();
        }

        /**
         * Returns true when both types are null or equal, and false for any other object type.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof CaptureData) {
                CaptureData captureData = (CaptureData) obj;
                if ((mCaptureType == null && captureData.mCaptureType == null) ||
                                (mCaptureType != null
                                        && mCaptureType.equals(captureData.mCaptureType)))
                    return true;
            }
            return false;
        }
    }

    /**
     * Builds a new Gson on each call and serializes the whole tree, private fields included,
     * through the SerializedName keys.
     */
    public String toJsonString(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Returns null when parsing throws, after printing the stack trace, so callers must check the
     * result before use.
     */
    public static DynamicLockDataQ fromJSon(String json){
        Gson gson = new Gson();
        DynamicLockDataQ theme = null;
        try {
            theme = gson.fromJson(json, DynamicLockDataQ.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return theme;
    }


}
