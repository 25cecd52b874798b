/*
 * Forwards to ContactUs.launchContactUs and drops its boolean result.
 */
package com.samsung.android.mateagent.setting;

import android.content.Context;

public class ContactUsInject {
    public static void openContactUs(Context context) {
        ContactUs.launchContactUs(context);
    }
}
