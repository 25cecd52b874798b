/*
 * Builds a spoken content description for a video item view from its download status and list
 * position. setAccessibilityDescription picks the wording from the status. For downloaded or
 * not-yet-downloaded items it also inserts an English ordinal, made by getOrdinalSuffix from the
 * zero-based index plus one.
 */
package com.samsung.android.mateagent.viewer.support;

import android.view.View;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.viewer.presentation.model.logic.BaseVideoLogic;

public final class AccessibilityUtil {
    public static void setAccessibilityDescription(View view, BaseVideoLogic.Status status, int index) {
        String ordinalSuffix = null;
        // A null status, or a status the switch does not list, leaves the view's existing
        // description unchanged.
        if (status != null) {
            switch (status) {
                case DOWNLOADING:
                    ordinalSuffix = view.getContext().getString(R.string.cancel) + " " + view.getContext().getString(R.string.viewer_string_video);
                    break;
                case DOWNLOAD_PAUSED:
                    ordinalSuffix = view.getContext().getString(R.string.download) + " " + view.getContext().getString(R.string.viewer_string_video);
                    break;
                case DOWNLOADED:
                case DOWNLOAD_NEEDED:
                    // Index 0 gives " 1st ", so the text reads the view string, two spaces, "1st",
                    // a space, then the video string.
                    ordinalSuffix = view.getContext().getString(R.string.viewer_view_string) + " " + getOrdinalSuffix(index + 1) + view.getContext().getString(R.string.viewer_string_video);
                    break;
            }
            if (ordinalSuffix != null) {
                view.setContentDescription(ordinalSuffix);
            }
        }
    }

    /**
     * The number is wrapped in spaces. Numbers ending in 11, 12 or 13 (such as 111 or 212) take
     * "th"; otherwise the last digit picks the suffix, so 22 gives " 22nd " and 103 gives " 103rd
     * ".
     */
    public static String getOrdinalSuffix(int i) {
        String spaceReturn = " " + i;
        switch (i % 100) {
            case 11:
            case 12:
            case 13:
                return spaceReturn + "th ";
            default:
                return spaceReturn + new String[]{"th ", "st ", "nd ", "rd ", "th ", "th ", "th ", "th ", "th ", "th "}[i % 10];
        }
    }
}
