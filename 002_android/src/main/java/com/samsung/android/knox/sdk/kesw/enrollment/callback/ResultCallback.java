/*
 * Single-method callback that receives a result as one String.
 */
package com.samsung.android.knox.sdk.kesw.enrollment.callback;

public interface ResultCallback {
    void onResult(String str);
}
