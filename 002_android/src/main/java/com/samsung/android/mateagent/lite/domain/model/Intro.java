/*
 * Holds an intro's media path, its type (image or video constant) and its period, and derives a
 * skip mode from the period. The skip mode is computed only inside setPeriod, from the type
 * current at that moment, so setType must be called first.
 */
package com.samsung.android.mateagent.lite.domain.model;

public class Intro {

    public static final int INTRO_TYPE_IMAGE = 0x1;
    public static final int INTRO_TYPE_VIDEO = 0x2;

    public enum SkipType {
        NOT_APPLY_SKIP, APPLY_SKIP, SKIP_AFRER_SEC
    }

    private String mPath;
    private int mPeriod;

    private int mType;
    private SkipType mSkipType;

    public void setType(int type) {
        mType = type;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /**
     * Images always get SKIP_AFRER_SEC; for other types a positive period gives SKIP_AFRER_SEC,
     * zero APPLY_SKIP and a negative one NOT_APPLY_SKIP. E.g. type 2 with period -1 gives
     * NOT_APPLY_SKIP. Before setPeriod runs, getSkipType returns null.
     */
    public void setPeriod(int period) {
        if (mType == INTRO_TYPE_IMAGE) {
            mSkipType = SkipType.SKIP_AFRER_SEC;
        } else {
            if (period > 0) {
                mSkipType = SkipType.SKIP_AFRER_SEC;
            } else if (period == 0) {
                mSkipType = SkipType.APPLY_SKIP;
            } else {
                mSkipType = SkipType.NOT_APPLY_SKIP;
            }
        }
        mPeriod = period;
    }

    public int getType() {
        return mType;
    }

    public String getPath() {
        return mPath;
    }

    public int getPeriod() {
        return mPeriod;
    }

    public SkipType getSkipType() {
        return mSkipType;
    }
}
