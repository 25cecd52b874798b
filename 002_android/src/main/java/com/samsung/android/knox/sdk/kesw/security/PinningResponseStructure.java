/*
 * Wraps a list of ResponseData entries, read through getData; it is null until assigned.
 */
package com.samsung.android.knox.sdk.kesw.security;

import java.util.List;

public class PinningResponseStructure {
    public List<ResponseData> data;

    public List<ResponseData> getData() {
        return this.data;
    }
}
