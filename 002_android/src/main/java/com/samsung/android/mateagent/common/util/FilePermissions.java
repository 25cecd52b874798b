/*
 * Makes a file and the directories above it readable and executable for all users, walking upward
 * from the given path.
 */
package com.samsung.android.mateagent.common.util;

import com.samsung.android.matecommon.library.util.Logger2;

import java.io.File;

public final class FilePermissions {
    public static void setPermissions(String path, boolean ownerRead, boolean ownerWrite, boolean ownerExecute) {
        File file = new File(path);

        do {
            Logger2.logVerbose("FileUtil", "setPermissionInternal() path : "+file.getPath());
            file.setReadable(true, false);
            file.setExecutable(true, false);

            file = file.getParentFile();
            if (file == null) {
                break;
            }

            String parentPath = file.getPath();
            // The walk stops before these system roots or at the top of the tree. For
            // "/data/user/0/app/files/a" it changes only a, files and app.
            if (parentPath.equals("/data/user/0") || parentPath.equals("/data/user") || parentPath.equals("/data/data") ||
                    parentPath.equals("/data") || parentPath.equals("/")) {
                break;
            }
        } while(true);
    }
}
