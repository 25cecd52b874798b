package com.samsung.android.matecommon.library.util;

/**
 * Version comparison over a fixed number of dot-separated parts.
 */
public final class VersionUtil {

    private VersionUtil() {
    }

    /**
     * Compares the first depth parts of two versions as numbers: positive when first is higher,
     * negative when second is higher, 0 when equal. A missing, empty or non-numeric part counts as
     * 0, so a null version equals "0.0.0".
     */
    public static int compare(String first, String second, int depth) {
        String[] firstParts = first != null ? first.split("\\.") : new String[0];
        String[] secondParts = second != null ? second.split("\\.") : new String[0];
        for (int i = 0; i < depth; i++) {
            long firstPart = partAt(firstParts, i);
            long secondPart = partAt(secondParts, i);
            if (firstPart != secondPart) {
                return firstPart > secondPart ? 1 : -1;
            }
        }
        return 0;
    }

    private static long partAt(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Long.parseLong(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
