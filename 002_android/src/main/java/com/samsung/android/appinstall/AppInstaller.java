/*
 * Installs an APK from a file path through the platform PackageInstaller session API and reports
 * the outcome to two kinds of listener. installFromPath checks that the file exists and stores its
 * URI; a session is created on the caller's thread, then a new thread copies the file in,
 * registers a broadcast receiver and commits with a PendingIntent carrying this instance's random
 * token. The receiver drops broadcasts with another token and passes the status to the callbacks
 * list on the main thread and, through the observer chosen by SDK level, to the single
 * PackageInstalledListener. Each new install unregisters any earlier receiver.
 */
package com.samsung.android.appinstall;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.IPackageInstallObserver2;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.UUID;
import java.util.Vector;

public final class AppInstaller {

    /**
     * Listeners for the next result; notifyCallbacks calls every entry present when its posted
     * task runs and then clears the list, so a listener must be added again for each install.
     */
    public Vector<InstallResultListener> callbacks = new Vector<>();

    
    Context mContext;

    private Uri apkUri;
    /**
     * Random per instance and sent as the result_token extra; the receiver returns early on any
     * broadcast whose token differs, so install_complete broadcasts for another AppInstaller's
     * sessions are ignored.
     */
    private final String resultToken = UUID.randomUUID().toString();
    private InstallResultReceiver resultReceiver;
    /**
     * Bound to the main looper, so InstallResultListener calls run on the main thread whether the
     * worker thread or the receiver reports.
     */
    private Handler mHandler;
    /**
     * Gets install codes from the observers, and -10 with an empty package name when copying the
     * APK throws an IOException.
     */
    public PackageInstalledListener listener;
    PackageInstaller packageInstaller;
    PackageInstallObserver observer;
    PackageInstallObserver2 observer2;

    public interface InstallResultListener {
        void onResult(boolean success, String message);
    }

    public AppInstaller(Context context) throws SecurityException, NoSuchMethodException {
        mHandler = new Handler(Looper.getMainLooper());
        this.mContext = context;
        PackageManager pm = this.mContext.getPackageManager();

        packageInstaller = pm.getPackageInstaller();
        // Only one observer is built: observer2 from P upward, observer below it; the receiver
        // tests the same SDK level before using either, so the null one is not reached.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.P)
            observer2 = new AppInstaller.PackageInstallObserver2();
        else
            observer = new AppInstaller.PackageInstallObserver();   
    }

    public final void setListener(PackageInstalledListener packageInstalledListener) {
        this.listener = packageInstalledListener;
    }

    /**
     * Returns once the worker thread is started, and the result arrives later through the
     * listeners; a path with nothing at it throws IllegalArgumentException before any session is
     * made.
     */
    public final void installFromPath(String apkFilePath)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        installFile(new File(apkFilePath));
    }

    private void installFile(File file)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        if (!file.exists()) {
            throw new IllegalArgumentException();
        } else {
            startInstall(Uri.fromFile(file));
        }
    }

    private void startInstall(Uri uri)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        // writeApkToSession reads the path from this field later, on the worker thread.
        this.apkUri = uri;
        execute();
    }

    /**
     * The session id is created on the caller's thread before the worker starts, so
     * createSessionId's receiver cleanup happens before this install registers its own.
     */
    private void execute() {
        final int sessionId = createSessionId();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                writeApkToSession(sessionId);
                PackageInstaller.Session session = null;
                try {
                    session = packageInstaller.openSession(sessionId);
                    if (session != null) {
                        // The request code is the session id, giving each session its own
                        // PendingIntent; setPackage keeps the broadcast inside this app, and
                        // FLAG_MUTABLE lets the installer add its status extras before sending it.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, sessionId,
                                new Intent("install_complete").setPackage(mContext.getPackageName()).setFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("result_token", resultToken),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        // The receiver is registered before commit, so a result broadcast that
                        // comes at once is seen too.
                        getResultReceiver().installing = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // From TIRAMISU the export flag can be passed; RECEIVER_NOT_EXPORTED
                            // limits the receiver to broadcasts from this app and the system.
                            mContext.getApplicationContext().registerReceiver(getResultReceiver(), new IntentFilter("install_complete"), null, null, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            mContext.getApplicationContext().registerReceiver(getResultReceiver(), new IntentFilter("install_complete"), null, null);
                        }
                        // Commit hands the session to the system; the outcome comes back later as
                        // the install_complete broadcast.
                        session.commit(pendingIntent.getIntentSender());
                    }
                } catch (Exception | Error ex) {
                    // A failure while opening or committing tells the callbacks false with message
                    // "0"; the PackageInstalledListener hears nothing from this path.
                    ex.printStackTrace();
                    notifyCallbacks(false, "0");
                } finally {
                    // After commit this only releases the local handle; errors from close are
                    // swallowed.
                    if (session != null) {
                        try {
                            session.close();
                        } catch (Error | Exception e) {
                        }
                    }
                }
            }

        }).start();
    }

    /**
     * Unregisters any receiver left from an earlier install, then creates a full-install session
     * for internal storage; returns -1 if createSession throws IOException.
     */
    private int createSessionId() {

        if (this.resultReceiver != null) {
            unregisterResultReceiver();
        }

        PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        sessionParams.setInstallLocation(PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY);
        
        
        int sessionId = -1;
        try {
            sessionId = this.packageInstaller.createSession(sessionParams);
        } catch (java.io.IOException err) {
            Log.d("ApplicationManager", "createSession");
            err.printStackTrace();
        }
        return sessionId;
    }

    /**
     * Opens the session a second time and streams the file into an entry named "Name" in 64 KiB
     * chunks, then calls fsync before the caller commits. Returns 0 on every path; the caller
     * ignores the value.
     */
    int writeApkToSession(int sessionId) {
        File apkFile = new File(apkUri.getPath());
        // Stays -1 when the path is not a regular file; openWrite takes -1 as an unknown length.
        long sizeBytes = -1;
        if (apkFile.isFile()) {
            sizeBytes = apkFile.length();
        }

        PackageInstaller.Session session = null;
        FileInputStream in = null;
        OutputStream out = null;
        try {
            session = packageInstaller.openSession(sessionId);
            in = new FileInputStream(apkUri.getPath());
            out = session.openWrite("Name", 0, sizeBytes);

            byte[] buf = new byte[65536];
            int c;
            while ((c = in.read(buf)) != -1) {
                out.write(buf, 0, c);
            }

            session.fsync(out);
        } catch (IOException error) {
            Log.d("ApplicationManager", error.getLocalizedMessage());
            if (this.listener != null) {
                this.listener.packageInstalled("", -10);
            }
        } catch (Exception | Error ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Streams are closed before the session that opened them.
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (session != null) {
                    session.close();
                }
            } catch (Exception | Error ex) {
            }
        }
        return 0;
    }

    /**
     * Handles install_complete broadcasts for this instance's sessions; it is unregistered after a
     * failure or an ordinary success, but stays registered after a pending user action or a
     * success for the package name checked below.
     */
    class InstallResultReceiver extends BroadcastReceiver {

        /**
         * Set true in execute before registration; selects the install branches below over the
         * uninstall ones.
         */
        boolean installing = true;

        InstallResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ApplicationManager", "onReceive [" + intent + "], install [" + this.installing + "]");
            if (!resultToken.equals(intent.getStringExtra("result_token"))) {
                return;
            }
            // A broadcast without EXTRA_STATUS counts as STATUS_FAILURE.
            int result = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
            String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
            String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
            StringBuilder sb = new StringBuilder();
            sb.append("PackageInstallerCallback: result [");
            sb.append(result);
            sb.append("], message [");
            sb.append(message);
            sb.append("], packageName [");
            sb.append(packageName);
            sb.append("]");
            Log.d("ApplicationManager", sb.toString());

            // The receiver stays registered through a pending user action, for the final result.
            if (result == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                Log.d("ApplicationManager", "STATUS_PENDING_USER_ACTION");
            } else if (result != PackageInstaller.STATUS_SUCCESS) {
                // Any status other than pending or success is a failure: the message prefix is
                // mapped to a code, so "INSTALL_FAILED_INVALID_APK: ..." becomes -2 and goes
                // through the observer to the listener, the callbacks get false with "0", and the
                // receiver is removed.
                if (this.installing) {
                    Log.d("ApplicationManager", " INSTALL failed.");
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            observer2.onPackageInstalled(packageName, Integer.valueOf(installResultCode(message)), null, null);
                        else
                            observer.packageInstalled(packageName, Integer.valueOf(installResultCode(message)));  
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("ApplicationManager", " UNINSTALL failed.");
                }
                notifyCallbacks(false, "0");
                unregisterResultReceiver();
            } else if (packageName.contains("com.samsung.android.friendsinstaller")) {
                // For a package name containing this string, callbacks get true with that string
                // as the message; neither the PackageInstalledListener nor
                // unregisterResultReceiver is called.
                if (this.installing) {
                    notifyCallbacks(true, "com.samsung.android.friendsinstaller");
                } else {
                    Log.d("ApplicationManager", " UNINSTALL STATUS_SUCCESS");
                    AppInstaller.this.notifyCallbacks(true, "0");
                }
            } else {
                // Ordinary success: callbacks get true with "0", and the listener gets
                // PackageManager.INSTALL_SUCCEEDED through the observer.
                if (this.installing) {
                    Log.d("ApplicationManager", " INSTALL STATUS_SUCCESS");
                    notifyCallbacks(true, "0");
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                           observer2.onPackageInstalled(packageName, PackageManager.INSTALL_SUCCEEDED, null, null);
                        else
                           observer.packageInstalled(packageName, PackageManager.INSTALL_SUCCEEDED);  
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("ApplicationManager", " UNINSTALL STATUS_SUCCESS");
                    notifyCallbacks(true, "0");
                }
                unregisterResultReceiver();
            }
        }
    }

    /**
     * Returns the current receiver, creating one if unregisterResultReceiver cleared it; execute
     * calls this once to set installing and again to register, and both calls get the same object.
     */
    InstallResultReceiver getResultReceiver() {
        if (resultReceiver == null) resultReceiver = new InstallResultReceiver();
        return resultReceiver;
    }

    void unregisterResultReceiver() {
        if (resultReceiver != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is printed; the field is cleared either way, so the next install gets a new
            // receiver.
            try {
                mContext.getApplicationContext().unregisterReceiver(resultReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            resultReceiver = null;
        }
    }

    
    /**
     * Posts to the main thread, where the task calls each listener and then clears the list; one
     * post uses up every listener present when it runs, and a later post in the same install finds
     * the list empty.
     */
    void notifyCallbacks(final boolean success, final String errString) {
        mHandler.post(new Runnable() {
            @Override
            public final void run() {
                for (InstallResultListener cb : AppInstaller.this.callbacks) {
                    cb.onResult(success, errString);
                }
                AppInstaller.this.callbacks.clear();
            }
        });
    }

    /**
     * Observer used below P; the receiver calls it directly, and it forwards the package name and
     * code to the listener when one is set.
     */
    final class PackageInstallObserver extends IPackageInstallObserver.Stub {
        @Override
        public final void packageInstalled(String packageName, int returnCode) throws RemoteException {
            if (AppInstaller.this.listener != null) {
                AppInstaller.this.listener.packageInstalled(packageName, returnCode);
            }
        }
    }

    // Maps the status message prefix to the matching install return code.
    private static String installResultCode(String message) {
        // Stays "0" when message is null or its prefix is not in the table.
        Object returnedMsg = "0";
        Object[][] statusArr = new String[][]{{"INSTALL_REPLACE_EXISTING", "2"}, {"INSTALL_SUCCEEDED", "1"}, {"INSTALL_FAILED_ALREADY_EXISTS", "-1"}, {"INSTALL_FAILED_INVALID_APK", "-2"}, {"INSTALL_FAILED_INVALID_URI", "-3"}, {"INSTALL_FAILED_INSUFFICIENT_STORAGE", "-4"}, {"INSTALL_FAILED_DUPLICATE_PACKAGE", "-5"}, {"INSTALL_FAILED_NO_SHARED_USER", "-6"}, {"INSTALL_FAILED_UPDATE_INCOMPATIBLE", "-7"}, {"INSTALL_FAILED_SHARED_USER_INCOMPATIBLE", "-8"}, {"INSTALL_FAILED_MISSING_SHARED_LIBRARY", "-9"}, {"INSTALL_FAILED_REPLACE_COULDNT_DELETE", "-10"}, {"INSTALL_FAILED_DEXOPT", "-11"}, {"INSTALL_FAILED_OLDER_SDK", "-12"}, {"INSTALL_FAILED_CONFLICTING_PROVIDER", "-13"}, {"INSTALL_FAILED_NEWER_SDK", "-14"}, {"INSTALL_FAILED_TEST_ONLY", "-15"}, {"INSTALL_FAILED_CPU_ABI_INCOMPATIBLE", "-16"}, {"INSTALL_FAILED_MISSING_FEATURE", "-17"}, {"INSTALL_FAILED_CONTAINER_ERROR", "-18"}, {"INSTALL_FAILED_INVALID_INSTALL_LOCATION", "-19"}, {"INSTALL_FAILED_MEDIA_UNAVAILABLE", "-20"}, {"INSTALL_FAILED_VERIFICATION_TIMEOUT", "-21"}, {"INSTALL_FAILED_VERIFICATION_FAILURE", "-22"}, {"INSTALL_FAILED_PACKAGE_CHANGED", "-23"}, {"INSTALL_FAILED_UID_CHANGED", "-24"}, {"INSTALL_FAILED_VERSION_DOWNGRADE", "-25"}, {"INSTALL_FAILED_PERMISSION_MODEL_DOWNGRADE", "-26"}, {"INSTALL_PARSE_FAILED_NOT_APK", "-100"}, {"INSTALL_PARSE_FAILED_BAD_MANIFEST", "-101"}, {"INSTALL_PARSE_FAILED_UNEXPECTED_EXCEPTION", "-102"}, {"INSTALL_PARSE_FAILED_NO_CERTIFICATES", "-103"}, {"INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES", "-104"}, {"INSTALL_PARSE_FAILED_CERTIFICATE_ENCODING", "-105"}, {"INSTALL_PARSE_FAILED_BAD_PACKAGE_NAME", "-106"}, {"INSTALL_PARSE_FAILED_BAD_SHARED_USER_ID", "-107"}, {"INSTALL_PARSE_FAILED_MANIFEST_MALFORMED", "-108"}, {"INSTALL_PARSE_FAILED_MANIFEST_EMPTY", "-109"}, {"INSTALL_FAILED_INTERNAL_ERROR", "-110"}, {"INSTALL_FAILED_USER_RESTRICTED", "-111"}, {"INSTALL_FAILED_DUPLICATE_PERMISSION", "-112"}, {"INSTALL_FAILED_NO_MATCHING_ABIS", "-113"}, {"NO_NATIVE_LIBRARIES", "-114"}, {"INSTALL_FAILED_ABORTED", "-115"}, {"INSTALL_FAILED_EAS_POLICY_REJECTED_PERMISSION", "-116"}};
        if (message != null) {
            // Only the text before the first colon is compared, so "INSTALL_FAILED_OLDER_SDK:
            // Requires newer sdk" gives "INSTALL_FAILED_OLDER_SDK" and so "-12"; a message with no
            // colon is compared whole.
            String[] msg = message.split(":");
            for (Object[] result : statusArr) {
                if (msg[0].equals(result[0])) {
                    returnedMsg = result[1];
                    break;
                }
            }
        }
        return (String) returnedMsg;
    }

    /**
     * Observer used from P upward; onUserActionRequired does nothing, and onPackageInstalled
     * passes the package name and code to the listener, dropping msg and extras.
     */
    final class PackageInstallObserver2 extends IPackageInstallObserver2.Stub {
        @Override
        public final void onUserActionRequired(Intent intent) throws RemoteException {
        }

        @Override
        public final void onPackageInstalled(String packageName, int returnCode, String msg, Bundle extras) throws RemoteException {
            if (AppInstaller.this.listener != null) {
                AppInstaller.this.listener.packageInstalled(packageName, returnCode);
            }
        }
    }
}
