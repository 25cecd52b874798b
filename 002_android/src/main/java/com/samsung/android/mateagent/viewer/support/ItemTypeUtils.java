/*
 * Tests a mode number for equality with 2, 3 or 4; StorageUtils uses isMode2 to choose internal
 * storage.
 */
package com.samsung.android.mateagent.viewer.support;

public final class ItemTypeUtils {
    public static boolean isMode2(int i) {
        return 2 == i;
    }

    public static boolean isMode3(int i) {
        return 3 == i;
    }

    public static boolean isMode4(int i) {
        return 4 == i;
    }
}
