package com.samsung.android.appinstall;

import android.os.Process;

/**
 * Well-known uids that callers are checked against.
 */
public final class UidConstants {
    /** The uid of the system server. */
    public static final int SYSTEM_UID = Process.SYSTEM_UID;
}
