/*
 * Reports lock-screen capability from two subscribers: plugin lock needs LockStatusSubscriber to
 * report true and LockValueSubscriber to return at least 2031, while the binary checks look only
 * at the value. For example, a value of 2031 with status false makes isPluginLockSupported false,
 * isBinarySupported true and isBinarySupportedFrom2032 false.
 */
package com.samsung.android.mateagent.lockscreen;

import com.samsung.android.mateagent.lockscreen.usecase.LockStatusSubscriber;
import com.samsung.android.mateagent.lockscreen.usecase.LockValueSubscriber;

public final class LockScreenSupport {

    /**
     * Each call builds new subscribers rather than caching a result.
     */
    public static boolean isPluginLockSupported() {
        boolean isLockSupport = false;
        boolean isLockValueSupport = false;
        LockStatusSubscriber lockStatusSubscriber = new LockStatusSubscriber();
        LockValueSubscriber lockValueSubscriber = new LockValueSubscriber();
        isLockSupport = lockStatusSubscriber.getLockStatus();
        int lockValue = lockValueSubscriber.getLockValue();
        isLockValueSupport = lockValue >= 2031;
        boolean isSupport = isLockSupport && isLockValueSupport;
        return isSupport;
    }

    public static boolean isBinarySupported() {
        LockValueSubscriber lockValueSubscriber = new LockValueSubscriber();
        int lockApiLevel = lockValueSubscriber.getLockValue();
        boolean isBinaryLockSupport = lockApiLevel >= 2031;
        return isBinaryLockSupport;
    }

    public static boolean isBinarySupportedFrom2032() {
        LockValueSubscriber lockValueSubscriber = new LockValueSubscriber();
        int lockApiLevel = lockValueSubscriber.getLockValue();
        boolean isBinaryLockSupport = lockApiLevel >= 2032;
        return isBinaryLockSupport;
    }

}
