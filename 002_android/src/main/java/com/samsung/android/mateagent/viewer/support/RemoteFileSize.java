/*
 * Fetches the size of a remote file from its Content-Length header.
 */
package com.samsung.android.mateagent.viewer.support;

import com.samsung.android.matecommon.library.util.Logger2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RemoteFileSize {
    private static final String CLASS_NAME = "HttpURLConnectionUtil";

    /**
     * Returns the header value only for HTTP 200; any other status or an I/O error returns 0.
     * HttpURLConnection itself gives -1 when the length is missing or too large for an int.
     */
    public static long fetchContentLength(String remoteUrl) {
        HttpURLConnection httpUrlConnection = null;
        long contentLength = 0;
        try {
            httpUrlConnection = (HttpURLConnection) new URL(remoteUrl).openConnection();
            // Caps both the connect wait and each read wait at 15 seconds.
            httpUrlConnection.setConnectTimeout(15000);
            httpUrlConnection.setReadTimeout(15000);
            // Sends the default GET request and blocks until the status arrives, so callers must
            // be off the Android main thread.
            int responseCode = httpUrlConnection.getResponseCode();
            Logger2.logVerbose(CLASS_NAME, "responseCode : " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                contentLength = httpUrlConnection.getContentLength();
            }
        } catch (IOException e) {
            Logger2.logWarnNoFile(CLASS_NAME, e.toString());
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        Logger2.logVerbose(CLASS_NAME, "contentLength: " + contentLength);
        return contentLength;
    }
}
