/*
 * Splits long messages into pieces of MAX_CHUNK characters, and each piece goes to LogDispatcher
 * as its own line.
 */
package com.samsung.android.knox.sdk.kesw.utilities;

public final class ChunkedLog {
    public static int MAX_CHUNK = 1000;

    private static String chunkAt(int chunkIndex, String log) {
        String lastChunk = log.substring(MAX_CHUNK * chunkIndex,
                MAX_CHUNK * (chunkIndex + 1) > log.length() ? log.length() : MAX_CHUNK * (chunkIndex + 1));
        return lastChunk;
    }

    /**
     * Example: 2500 characters gives 2500 / 1000 = 2 and three calls (1000, 1000 and 500
     * characters). An exact multiple such as 2000 also makes a last call with an empty string, and
     * an empty log makes one.
     */
    public static void debugChunked(String TAG, String log) {
        int chunkCount = log.length() / MAX_CHUNK;

        for (int i = 0; i <= chunkCount; i++) {
            LogDispatcher.debug(TAG, chunkAt(i, log));
        }
    }

    public static void verboseChunked(String TAG, String log) {
        int chunkCount = log.length() / MAX_CHUNK;

        for (int i = 0; i <= chunkCount; i++) {
            LogDispatcher.verbose(TAG, chunkAt(i, log));
        }
    }
}
