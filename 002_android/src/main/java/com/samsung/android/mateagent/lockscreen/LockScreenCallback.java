/*
 * Contract for the lock screen host; LockScreenDialogHost casts its context to it to finish the
 * lock screen before opening app settings.
 */
package com.samsung.android.mateagent.lockscreen;

import android.content.Intent;

public interface LockScreenCallback {
    void finishLockScreen();

    LockScreenDialogHost getLockScreenDialogHost();

    String getSerialNumber();

    int getServiceId();

    String getServiceName();

    int getServiceType();

    boolean isSupportedUserCustom();

    void startActivityAfterDismissKeyguard(int i, Intent intent);
}
