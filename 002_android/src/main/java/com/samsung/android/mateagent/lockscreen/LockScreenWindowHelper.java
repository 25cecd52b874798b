/*
 * Makes the lock-screen activity receive the system app-switch and home keys from construction
 * until destroy, through WindowManagerHelper.
 */
package com.samsung.android.mateagent.lockscreen;

import android.app.Activity;
import android.view.KeyEvent;

import com.samsung.android.appinstall.WindowManagerHelper;

final class LockScreenWindowHelper {
    LockScreenActivity activity;

    /**
     * The activity must be a LockScreenActivity, or the cast throws ClassCastException.
     */
    LockScreenWindowHelper(Activity activity) {
        this.activity = (LockScreenActivity) activity;
        WindowManagerHelper.requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, this.activity, true);
        WindowManagerHelper.requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, this.activity, true);
    }

    /**
     * Gives the two keys back to the system and lets go of the activity.
     */
    void destroy() {
        WindowManagerHelper.requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, this.activity, false);
        WindowManagerHelper.requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, this.activity, false);
        this.activity = null;
    }
}
