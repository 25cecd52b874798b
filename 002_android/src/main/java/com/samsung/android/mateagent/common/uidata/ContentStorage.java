/*
 * Creates per-service working directories under the app's cache or files directory and records the
 * last successful one in directoryPath. Every directory is named by getStorageKey: service id 7
 * and class simple name Foo give "7@Foo". So cache gives <cache>/7@Foo, files gives <files>/7@Foo,
 * renewal gives <files>/7@Foo##renewal## and external gives <files>/7@Foo/external. Each prepare
 * method logs and returns false when its directory cannot be made, and directoryPath then stays as
 * it was.
 */
package com.samsung.android.mateagent.common.uidata;

import android.content.Context;

import com.samsung.android.mateagent.common.util.FilePermissions;
import com.samsung.android.matecommon.library.util.Logger;

import java.io.File;
import java.io.IOException;

public final class ContentStorage {
    /**
     * Set only by a successful prepare call, so it reflects whichever prepare call succeeded last.
     */
    public String directoryPath;
    private Context mContext;
    private Logger mLogUtil;
    private int mServiceId;
    private Class serviceClass;

    public ContentStorage(Context context, int serviceId, Class serviceClz, Logger logUtil) {
        this.mContext = context;
        this.mServiceId = serviceId;
        this.serviceClass = serviceClz;
        this.mLogUtil = logUtil;
    }

    public final boolean prepareCacheDir() {
        try {
            File cacheDir = this.mContext.getCacheDir();
            if (cacheDir == null) {
                throw new IOException();
            }
            File root = new File(cacheDir.getCanonicalPath() + File.separator + getStorageKey());
            // The exists check comes first because mkdirs returns false for a directory that is
            // already there.
            if (root.exists() || root.mkdirs()) {
                this.directoryPath = root.toString();
                return true;
            }
            throw new IOException();
        } catch (IOException e) {
            Logger.error("ContentStorage", e.toString());
            return false;
        }
    }

    public final boolean prepareFilesDir() {
        try {
            this.directoryPath = resolveDirectory(Boolean.valueOf(false));
            return true;
        } catch (IOException e) {
            Logger.error("ContentStorage", e.toString());
            return false;
        }
    }

    public final boolean prepareExternalDir() {
        try {
            File root = new File(this.mContext.getFilesDir().getCanonicalPath() + File.separator + getStorageKey() + File.separator + "external");
            if (root.exists() || root.mkdirs()) {
                // Permissions are applied on every call, even when the directory already existed.
                FilePermissions.setPermissions(root.toString(), true, true, false);
                this.directoryPath = root.toString();
                return true;
            }
            throw new IOException();
        } catch (IOException e) {
            Logger.error("ContentStorage", e.toString());
            return false;
        }
    }

    final boolean prepareRenewalDir() {
        try {
            this.directoryPath = resolveDirectory(Boolean.valueOf(true));
            return true;
        } catch (IOException e) {
            Logger.error("ContentStorage", e.toString());
            return false;
        }
    }

    final String getStorageKey() {
        return this.mServiceId + "@" + this.serviceClass.getSimpleName();
    }

    final String resolveDirectory(Boolean useRenewal) throws IOException {
        // A missing files directory yields null rather than an exception, so prepareFilesDir and
        // prepareRenewalDir then report true with directoryPath set to null.
        if (this.mContext.getFilesDir() == null) {
            Logger.warn("ContentStorage", "getFilesDir is null");
            return null;
        }
        File root;
        String canonicalPath = this.mContext.getFilesDir().getCanonicalPath();
        if (useRenewal.booleanValue()) {
            // The renewal marker is appended to the key itself, which makes a sibling directory of
            // the regular one rather than a subdirectory.
            root = new File(canonicalPath + File.separator + getStorageKey() + "##renewal##");
        } else {
            root = new File(canonicalPath + File.separator + getStorageKey());
        }
        if (root.exists() || root.mkdirs()) {
            return root.toString();
        }
        throw new IOException();
    }
}
