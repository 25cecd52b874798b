/*
 * Declares an empty final class with no members or behavior.
 */
package com.samsung.android.matecommon.library.util;

public final class UtilBase {
}
