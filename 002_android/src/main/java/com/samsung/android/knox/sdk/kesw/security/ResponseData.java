/*
 * Holds two public string lists, CA and URL, each null until assigned.
 */
package com.samsung.android.knox.sdk.kesw.security;

import java.util.List;

public class ResponseData {
    public List<String> CA;
    public List<String> URL;
}
