/*
 * Plain holder for a path and an integer sequence; setters store values unchanged, and unset
 * fields read back null and 0.
 */
package com.samsung.android.mateagent.lite.domain.model;

public class Fab {

    private static final String TAG = "lite_Fab";

    private String mPath;
    private int mSequence;

    public void setPath(String path) {
        mPath = path;
    }

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    public String getPath() {
        return mPath;
    }

    public int getSequence() {
        return mSequence;
    }
}
