/*
 * Declares a final class with no fields or methods.
 */
package com.samsung.android.matecommon.data;

public final class EmptyHolder {
}
