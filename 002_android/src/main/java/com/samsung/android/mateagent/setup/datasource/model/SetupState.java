/*
 * Holds the setup screen media data that CloudAuthDataSource fills; toString prints all four
 * fields for logging.
 */
package com.samsung.android.mateagent.setup.datasource.model;

import java.util.List;

public final class SetupState implements ServiceState
{
    public List<String> bgImagePathList;
    public List<String> bgVideoPathList;
    public boolean isVideoBackground;
    public String welcomeImagePath;

    public boolean hasWelcomeImagePath()
    {
        // Only null means there is no path; an empty string still counts as present.
        return welcomeImagePath != null;
    }

    public String toString()
    {
        return "SetupAuth data\n - mIsVideoBackground: " + isVideoBackground + "\n - mBgImagePathList: " + bgImagePathList + "\n - mBgVideoPathList: " + bgVideoPathList + "\n - mWelcomeImagePath: " + welcomeImagePath;
    }
}
