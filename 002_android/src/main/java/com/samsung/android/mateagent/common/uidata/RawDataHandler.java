/*
 * Callback that receives raw data as one string.
 */
package com.samsung.android.mateagent.common.uidata;

public interface RawDataHandler {
    void handleRawData(String str);
}
