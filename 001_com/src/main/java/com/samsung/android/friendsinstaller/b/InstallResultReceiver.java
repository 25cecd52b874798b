/*
 * Handles the status broadcast of a PackageInstaller session for ApkInstaller, acting only on
 * intents whose result_token extra matches the installer's token. Pending user action launches the
 * system confirmation intent. Success and failure are reported through reportResult or the
 * version-appropriate observer, whose a method feeds the install listener, and then finishInstall
 * is called. The installing flag selects install or uninstall handling.
 */
package com.samsung.android.friendsinstaller.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

final class InstallResultReceiver extends BroadcastReceiver {
    final ApkInstaller installer;
    boolean installing = true;

    InstallResultReceiver(ApkInstaller installer) {
        this.installer = installer;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("ApplicationManager", "onReceive [" + intent + "], install [" + installing + "]");
        // Broadcasts for other sessions or requests are dropped before any status is read.
        if (!installer.resultToken.equals(intent.getStringExtra("result_token"))) {
            return;
        }

        // A missing status defaults to 1, which is PackageInstaller.STATUS_FAILURE, so it falls
        // into the failure branch.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
        String message = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
        String packageName = intent.getStringExtra("android.content.pm.extra.PACKAGE_NAME");
        Log.d("ApplicationManager", "PackageInstallerCallback: result [" + status + "], message [" + message + "], packageName [" + packageName + "]");

        switch (status) {
            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                Log.d("ApplicationManager", "STATUS_PENDING_USER_ACTION");
                Intent confirmIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // finishInstall is not called here; a later broadcast with the final status is
                // expected after the user responds.
                installer.context.startActivity(confirmIntent);
                break;
            case PackageInstaller.STATUS_SUCCESS:
                if (installing) {
                    Log.d("ApplicationManager", " INSTALL STATUS_SUCCESS");
                    ApkInstaller.reportResult(installer, true, "0");
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // Return code 1 is what PackageInstalledCallback reads as success.
                            installer.observer2.a(packageName, 1);
                        } else {
                            installer.observer.a(packageName, 1);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("ApplicationManager", " UNINSTALL STATUS_SUCCESS");
                    ApkInstaller.reportResult(installer, true, "0");
                }
                installer.finishInstall();
                break;
            default:
                if (installing) {
                    Log.d("ApplicationManager", " INSTALL failed.");
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // toErrorCode turns the status message into the code that
                            // PackageInstalledCallback forwards as the install error.
                            installer.observer2.a(packageName, ApkInstaller.toErrorCode(installer, message));
                        } else {
                            installer.observer.a(packageName, ApkInstaller.toErrorCode(installer, message));
                        }
                    } catch (RemoteException e2) {
                        e2.printStackTrace();
                    }
                } else {
                    Log.d("ApplicationManager", " UNINSTALL failed.");
                }
                installer.finishInstall();
                break;
        }
    }
}
