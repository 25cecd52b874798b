package com.samsung.android.friendsinstaller.b;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Installs the downloaded APK through a PackageInstaller session. InstallResultReceiver takes the
 * session's status broadcast and hands the result to the observer and the install listener.
 */
final class ApkInstaller {
    private static final String ACTION_INSTALL_RESULT = "com.samsung.android.friendsinstaller.INSTALL_RESULT";

    final Context context;
    InstallListener installListener;
    InstallObserver observer;
    InstallObserver2 observer2;
    final String resultToken = UUID.randomUUID().toString();
    private InstallResultReceiver resultReceiver;

    ApkInstaller(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            observer2 = new InstallObserver2(this, (byte) 0);
        } else {
            observer = new InstallObserver(this);
        }
    }

    /**
     * Writes the APK into a new session and commits it; an I/O error is thrown to the caller.
     */
    void install(String apkPath) throws IOException {
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        int sessionId = packageInstaller.createSession(params);
        File apk = new File(apkPath);
        try (PackageInstaller.Session session = packageInstaller.openSession(sessionId)) {
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite("base.apk", 0, apk.length())) {
                byte[] buffer = new byte[65536];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                session.fsync(out);
            }
            resultReceiver = new InstallResultReceiver(this);
            IntentFilter filter = new IntentFilter(ACTION_INSTALL_RESULT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(resultReceiver, filter);
            }
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId,
                    new Intent(ACTION_INSTALL_RESULT).setPackage(context.getPackageName()).putExtra("result_token", resultToken), flags);
            session.commit(pendingIntent.getIntentSender());
        }
    }

    /**
     * Ends the install: the result receiver is unregistered once a final status has come.
     */
    void finishInstall() {
        if (resultReceiver != null) {
            context.unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
    }

    static void reportResult(ApkInstaller installer, boolean ok, String msg) {
        Log.d("ApplicationManager", "install result: " + ok + ", " + msg);
    }

    /**
     * Maps a status message such as "INSTALL_FAILED_INVALID_APK: ..." to the PackageManager code of
     * that name; an unknown or missing message gives 0.
     */
    static int toErrorCode(ApkInstaller installer, String statusMessage) {
        if (statusMessage != null) {
            try {
                return PackageManager.class.getField(statusMessage.split(":")[0].trim()).getInt(null);
            } catch (ReflectiveOperationException e) {
                Log.d("ApplicationManager", "unknown status: " + statusMessage);
            }
        }
        return 0;
    }
}
