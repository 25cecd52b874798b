/*
 * Base activity that applies WindowUtil's lock-screen and overlay window flags when created and
 * asks for portrait orientation, ignoring an IllegalStateException from that request.
 */
package com.samsung.android.mateagent.lite.presentation;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.samsung.android.mateagent.common.util.WindowUtil;

public class BaseActivity2 extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtil.applyLockScreenFlags(this, getWindow());
        WindowUtil.applyOverlayFlags(getWindow());
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
            // orientation could not be fixed; keep the current one
        }
    }
}
