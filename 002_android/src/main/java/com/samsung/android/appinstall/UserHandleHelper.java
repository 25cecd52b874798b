package com.samsung.android.appinstall;

import android.os.Process;
import android.os.UserHandle;

/**
 * The user ids of the hidden UserHandle API.
 */
public final class UserHandleHelper {
    /** The id of the system user (user 0). */
    public static final int USER_SYSTEM_ID = 0;

    /** The user id the calling process runs as. */
    public static int getMyUserId() {
        return UserHandle.getUserId(Process.myUid());
    }
}
