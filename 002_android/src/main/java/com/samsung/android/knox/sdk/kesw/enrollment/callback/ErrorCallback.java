/*
 * Single-method callback invoked with an int and a String on errors.
 */
package com.samsung.android.knox.sdk.kesw.enrollment.callback;

public interface ErrorCallback {
    void onError(int i, String str);
}
