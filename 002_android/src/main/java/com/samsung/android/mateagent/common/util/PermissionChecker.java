/*
 * Forwards permission checks to PermissionUtil, which returns true only when every listed
 * permission is granted.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;

public final class PermissionChecker {
    public static boolean hasPermissions(final Context context, final String[] permissions) {
        return PermissionUtil.hasPermissions(context, permissions);
    }
}
