/*
 * Provides a static onFinish method whose body is empty, so calling it does nothing.
 */
package com.samsung.android.knox.sdk.kesw.security;

public class CloudMDMSecurity {

    public static void onFinish() {
    }
}
