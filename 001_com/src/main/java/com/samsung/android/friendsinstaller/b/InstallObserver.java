/*
 * Adapts the legacy IPackageInstallObserver callback to ApkInstaller's installListener;
 * InstallResultReceiver also calls a directly, with 1 or a mapped error code, below Android P.
 */
package com.samsung.android.friendsinstaller.b;

import android.content.pm.IPackageInstallObserver;
import android.os.RemoteException;

final class InstallObserver extends IPackageInstallObserver.Stub {
    final ApkInstaller installer;

    InstallObserver(ApkInstaller installer) {
        this.installer = installer;
    }

    @Override
    public final void packageInstalled(String packageName, int returnCode) throws RemoteException {
        a(packageName, returnCode);
    }

    public final void a(String packageName, int returnCode) throws RemoteException {
        if (installer.installListener != null) {
            installer.installListener.onPackageInstalled(packageName, returnCode);
        }
    }
}
