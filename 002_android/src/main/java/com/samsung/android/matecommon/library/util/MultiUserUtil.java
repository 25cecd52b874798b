/*
 * Checks whether this process runs as the system user. isOwnerOrSingleUser treats a device without
 * multi-user support as owner, while isCurrentSystemOwner also requires that the system user is
 * the user UserHelper reports as current.
 */
package com.samsung.android.matecommon.library.util;

import android.os.UserManager;

import com.samsung.android.appinstall.UserHandleHelper;
import com.samsung.android.appinstall.UserHelper;

public final class MultiUserUtil {

    public static boolean isOwnerOrSingleUser() {
        if(!UserManager.supportsMultipleUsers()) {
            return true;
        }

        int userid = UserHandleHelper.getMyUserId();
        boolean isUserOwner = (userid == UserHandleHelper.USER_SYSTEM_ID);
        Logger2.logWarnNoFile("MultiUserUtil", "multiple user is supported: owner[%s]", isUserOwner);

        return isUserOwner;
    }

    public static boolean isCurrentSystemOwner() {
        int myUserId = UserHandleHelper.getMyUserId();
        int currentUserId = UserHelper.getCurrentUserId();
        Logger2.logDebug("MultiUserUtil", "isCurrentSystemOwner %d %d", myUserId, currentUserId);
        return myUserId == UserHandleHelper.USER_SYSTEM_ID && myUserId == currentUserId;
    }
}
