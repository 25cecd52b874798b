/*
 * Extracts a file extension from a URL string by cutting off the query part and taking the text
 * after the last dot.
 */
package com.samsung.android.mateagent.common.util;

import com.samsung.android.matecommon.library.util.Logger2;

/**
 * Helper class for operations of manipulating URL related operations
 */
@SuppressWarnings("WeakerAccess")
public final class UrlUtils {

    private static final String LOG_TAG = "UrlUtil";

    /**
     * For example, "a/b.png?x=1.2" is cut at "?" to "a/b.png", which returns "png". With no dot,
     * the whole text before the query is returned, and null or empty input gives "".
     */
    public static String getFileExtension(String url) {
        String extension = "";
        if (url != null && !url.isEmpty()) {
            // strip the query part, if any
            int queryIdx = url.lastIndexOf("?");
            String tmp_ext = queryIdx >= 0 ? url.substring(0, queryIdx) : url;
            int idx = tmp_ext.lastIndexOf('.') + 1;
            if (idx > 0) {
                tmp_ext = tmp_ext.substring(idx);
            }
            extension = tmp_ext;
            Logger2.logVerbose(LOG_TAG, "Extension : " + extension);
        } else {
            Logger2.logErrorNoFile(LOG_TAG, "wrong Access");
        }
        return extension;
    }
}
