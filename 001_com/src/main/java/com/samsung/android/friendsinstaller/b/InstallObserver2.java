/*
 * Adapts IPackageInstallObserver2 results to ApkInstaller's installListener, passing on only the
 * package name and return code; InstallResultReceiver calls a directly on Android P and later.
 */
package com.samsung.android.friendsinstaller.b;

import android.content.pm.IPackageInstallObserver2;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

final class InstallObserver2 extends IPackageInstallObserver2.Stub {
    final ApkInstaller installer;

    private InstallObserver2(ApkInstaller installer) {
        this.installer = installer;
    }

    // Package-level entry point to the private constructor.
    InstallObserver2(ApkInstaller installer, byte unused) {
        this(installer);
    }

    /**
     * Nothing happens here; in the broadcast path, confirmation is launched by
     * InstallResultReceiver on STATUS_PENDING_USER_ACTION instead.
     */
    @Override
    public final void onUserActionRequired(Intent intent) {
    }

    @Override
    public final void onPackageInstalled(String packageName, int returnCode, String msg, Bundle extras) throws RemoteException {
        a(packageName, returnCode);
    }

    public final void a(String packageName, int returnCode) throws RemoteException {
        if (installer.installListener != null) {
            installer.installListener.onPackageInstalled(packageName, returnCode);
        }
    }
}
