/*
 * Runs a full-screen install screen that downloads and installs a package described by the
 * launching intent's extras, then starts an external self-update service. onCreate builds a
 * PackageInfo2 request and an AccessoryData record from the extras, picks a splash image and calls
 * startUpdate, which checks free storage and hands the request to a lazily created AppInstaller.
 * Installer callbacks come back through the static entry points, which move progress onto the UI
 * thread and send state changes to updateViewVisibility or handleDownloadState. Failure states map
 * to one cached AlertDialog slot and, while the screen is hidden, to a notification. The shared
 * fields visible, downloading and installState decide which view and which failure path is used.
 */
package com.samsung.android.friendsinstaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.samsung.android.friendsinstaller.download.PackageInfo2;
import com.samsung.android.friendsinstaller.b.AppInstaller;
import com.samsung.android.friendsinstaller.notification.NotificationUtil;
import com.samsung.android.friendsinstaller.notification.SelfUpdateFailure;
import com.samsung.android.friendsinstaller.common.AccessoryData;
import com.samsung.android.friendsinstaller.common.AccessoryDataBuilder;
import com.samsung.android.friendsinstaller.common.DeviceInfo2;

import java.util.function.BiConsumer;

public class InstallerActivity extends Activity {
    private static final String TAG = "activity_installer";
    /**
     * Snapshot of the configuration, compared in onConfigurationChanged to detect a night-mode
     * switch.
     */
    private Configuration savedConfiguration;

    private ScanResult scanResult;
    private String splashBackground;
    private Uri imageUri;

    private ProgressBar progressBar;
    private TextView statusText;
    private RelativeLayout mainView;
    private ImageView imageView;

    /**
     * True between onResume and onPause; showNotification posts a notification only while this is
     * false.
     */
    private boolean visible;
    Handler handler;
    int pendingProgress = 0;
    /**
     * Created only for a SplashFragment launch; it holds 25 dialog slots and acts as the click
     * listener for every dialog.
     */
    private ErrorDialogListener dialogManager;

    /**
     * Last known state, replayed by onPause so a failure that is still in effect also raises a
     * notification once the screen is hidden.
     */
    InstallState installState;
    AccessoryData accessory;

    private PackageInfo2 downloadRequest = null;
    /**
     * Picks the view that onResume restores: the progress bar while downloading, the indeterminate
     * bar once installing.
     */
    private boolean downloading = true;

    /**
     * Posted on the handler when the self-update service could not be started.
     */
    final Runnable retryRunnable = new StatusPoller(this);
    /**
     * Created on the first startInstall and reused by every later retry.
     */
    private AppInstaller installTask;

    // Entry points used by the installer callbacks.
    static void onStateChanged(InstallerActivity activity, InstallState state) {
        // Called by installer callbacks; only the downloading and ready-to-install states change
        // the view.
        activity.updateViewVisibility(state);
    }

    static boolean checkPackageInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        Intent intent = getIntent();

        // On API 26 and later a low-importance channel with lights and vibration turned off is
        // registered, labelled according to the Japanese-model check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("NotificationUtil", "createChannel()");
            String channelName = DeviceInfo2.isJapanDeviceModel(this)
                    ? getResources().getString(R.string.app_label_for_japanese)
                    : getResources().getString(R.string.app_label);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(
                    "com.samsung.android.friendsinstaller.CHANNEL_ID_NO_SOUND",
                    channelName, NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        setWindowFlags();
        setContentView(R.layout.layout_installer);
        handler = new Handler();
        // A copy is stored, so later changes to the live configuration cannot alter the snapshot.
        savedConfiguration = new Configuration(getResources().getConfiguration());

        mainView = findViewById(R.id.installer_main_view);
        progressBar = findViewById(R.id.progress_sw_download);
        statusText = findViewById(R.id.text_sw_downloading);
        imageView = findViewById(R.id.installer_image);

        Display mDisp = getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        mDisp.getSize(displaySize);

        int height = displaySize.y;
        int width = displaySize.x;

        // On a 1080x2340 display the image is capped at 756 px wide (1080 × 0.7) and 772 px high
        // (2340 × 0.33, truncated).
        imageView.setMaxWidth((int) (width * 0.7));
        imageView.setMaxHeight((int) (height * 0.33));

        String sender = intent.getStringExtra("Sender");
        // Only a SplashFragment launch builds the download request, the accessory record and the
        // dialog manager.
        if("SplashFragment".equals(sender)) {
            Log.d(TAG, "APPID : " + intent.getStringExtra("AppID"));
            Log.d(TAG, "Download Url : " + intent.getStringExtra("Download Url"));
            Log.d(TAG, "Content Size : " + intent.getStringExtra("Content Size"));
            // The extras are passed as strings; Content Size becomes apkSize, which
            // hasEnoughStorage later parses as an int.
            downloadRequest = new PackageInfo2(intent.getStringExtra("AppID"),
                    intent.getStringExtra("Download Url"),
                    intent.getStringExtra("Content Size"),
                    intent.getStringExtra("Signature"),
                    null,
                    null,
                    0
            );
            accessory = new AccessoryData();
            AccessoryDataBuilder builder = new AccessoryDataBuilder();
            String serialNumber = intent.getStringExtra("Serial Number");
            // Each setter is guarded, so a builder with no state simply drops the serial number,
            // service ID and service type.
            if (builder.state != null) {
                AccessoryData.InternalState.setTag(builder.state, serialNumber);
            }
            int serviceId = intent.getIntExtra("Service ID", 0);
            if (builder.state != null) {
                AccessoryData.InternalState.setRequestCode(builder.state, serviceId);
            }
            int serviceType = intent.getIntExtra("Service Type", 0);
            if (builder.state != null) {
                AccessoryData.InternalState.setRevision(builder.state, serviceType);
            }
            // The serial number is stored as the tag, the service ID as the request code and the
            // service type as the revision; startSelfUpdateService reads them back under the same
            // extra names.
            accessory = builder.build();

            scanResult = intent.getParcelableExtra("scan_result");

            String imagePath = intent.getStringExtra("cp_splash_image");
            splashBackground = intent.getStringExtra("cp_splash_background");

            if (imagePath != null) {
                imageUri = Uri.parse(imagePath);
                Log.d(TAG, "imagePath : " + imageUri);
            }
            // Dialogs are tied to the accessory tag taken from the built record.
            dialogManager = new ErrorDialogListener(this,
                    AccessoryData.InternalState.getTag(accessory.state));
        } else {
            finishInstaller();
        }
        // The scan result is attached after build, and only when both the scan result and the
        // accessory record exist.
        if (scanResult != null && accessory != null) {
            AccessoryData.InternalState.setScanResult(AccessoryData.getState(accessory), scanResult);
        }

        // A custom splash needs both an image URI and a background color; if either is missing,
        // the bundled logo is used instead.
        if(imageUri != null && splashBackground != null) {
            Log.d(TAG, "cp splash");
            imageView.setImageURI(imageUri);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            imageView.setMaxHeight((int)(size.y * 0.33));

            Display display2 = getWindowManager().getDefaultDisplay();
            Point size2 = new Point();
            display2.getSize(size2);
            imageView.setMaxWidth((int)(size2.x * 0.7));

            // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException
            // on an unrecognised string; the same color then picks the status text color.
            mainView.setBackgroundColor(Color.parseColor(splashBackground));
            setProgressTextColor(Color.parseColor(splashBackground));
        }
        else {
            Bitmap originBitmap = null;
            if(!DeviceInfo2.isJapanDeviceModel(this))
                originBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.logo_galaxyfriends);
            else
                originBitmap = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.logo_galaxyfriends_jpn);
            Paint paint = new Paint();
            // SRC_IN keeps each logo pixel's alpha but replaces its color, so the logo is drawn as
            // a flat silhouette in the splash color.
            paint.setColorFilter(new PorterDuffColorFilter(
                    this.getApplicationContext().getColor(R.color.setupwizard_splash_color),
                    android.graphics.PorterDuff.Mode.SRC_IN));
            // A new ARGB_8888 bitmap of the same size receives the tinted drawing, and the decoded
            // logo is used only as the source.
            Bitmap resultBitmap = Bitmap.createBitmap(originBitmap.getWidth(),
                    originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(originBitmap, 0f, 0f, paint);

            imageView.setImageBitmap(resultBitmap);
        }

        // Runs on every creation, including after recreate(), so a night-mode switch starts the
        // download again.
        startUpdate();

        if(intent == null || intent.getStringExtra("Sender") == null)
            finishInstaller();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (savedConfiguration != null) {
            // Only the night-mode bits are compared: a switch from day to night recreates the
            // activity, while rotation or font changes do not.
            if ((savedConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    != (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK)) {
                recreate();
            }
            // The snapshot is updated every time, so the next comparison is made against the
            // latest configuration.
            savedConfiguration.setTo(newConfig);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents without a Sender extra are ignored entirely, before the superclass sees them.
        if(intent == null)  return;
        if(intent.getStringExtra("Sender") == null) return;

        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // An AgentBroadcast sender closes the installer; a sender equal to this app's package
        // closes every cached dialog and retries the update.
        if ("AgentBroadcast".equals(intent.getStringExtra("Sender"))) {
            finishInstaller();
        }
        else if("com.samsung.android.friendsinstaller".equals(intent.getStringExtra("Sender")))
        {
            ErrorDialogListener manager = dialogManager;
            // Covers the same 25 slots that showDialog fills, and clears each one so the next
            // failure builds a fresh dialog.
            for (int i = 0; i < 25; i++) {
                AlertDialog dialog = manager.dialogs[i];
                if (dialog != null) {
                    dialog.dismiss();
                    manager.dialogs[i] = null;
                }
            }
            startUpdate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        Log.d(TAG, "removeNotification()");
        String tag;
        if (accessory != null) {
            tag = AccessoryData.InternalState.getTag(accessory.state);
        } else {
            tag = null;
        }
        if (tag != null) {
            // The notification id is the hash code of the accessory tag; with no accessory or no
            // tag, nothing is cancelled.
            int notificationId = tag.hashCode();
            Log.v("NotificationUtil", "removeNotification " + notificationId);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
        visible = true;

        // Restores whichever view matches the last state recorded by updateViewVisibility.
        if (downloading) {
            showDownloadingView();
        } else {
            showInstallingView();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The immersive and lock-screen flags are applied again each time focus returns.
            setWindowFlags();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        visible = false;
        // Skipped while finishing, so closing the screen does not raise a failure notification.
        if (!isFinishing()) {
            handleDownloadState(installState, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
    }


    public final void finishInstaller() {
        Log.d(TAG, "finishInstaller()");
        NotificationUtil.cancelNotifications(this);
        // Also removes the task from the recents list, after any notifications have been
        // cancelled.
        finishAndRemoveTask();
    }

    public final void startUpdate() {
        Log.d(TAG, "startUpdate()");
        // The downloading view is shown first, so a low-storage failure appears over the progress
        // view.
        updateViewVisibility(InstallState.SW_DOWNLOADING);
        PackageInfo2 request = downloadRequest;
        // A missing request, for example after a launch from a sender other than SplashFragment,
        // is reported as low storage too.
        if (request == null || !hasEnoughStorage(request)) {
            Log.d(TAG, "Low storage space");
            installState = InstallState.SW_DOWNLOADING_FAILED_LOW_MEMORY;
            handleDownloadState(InstallState.SW_DOWNLOADING_FAILED_LOW_MEMORY, 0);
            return;
        }

        // The Boolean reports success; on failure the Integer is the result code passed on to the
        // broadcast.
        startInstall(request, (aBoolean, aInteger) -> {
            if (aBoolean) {
                // start self update service after 3 seconds.
                new Handler().postDelayed((Runnable) () -> {
                    startSelfUpdateService();

                }, 3000);
            } else {
                // The progress widgets are hidden before the failure dialog is posted.
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                handleDownloadState(InstallState.SW_INSTALL_FAILED, 0);
                installState = InstallState.SW_INSTALL_FAILED;
                sendInstallFailBroadcast(aInteger);
            }
        });
    }

    private void startInstall(final PackageInfo2 request, final BiConsumer<Boolean, Integer> consumer) {
        // Only the consumer from the first call is bound; later calls reuse the same installer and
        // its listener.
        if (this.installTask == null) {
            this.installTask = new AppInstaller(new InstallerListener(this, consumer), this);
        }

        this.installTask.startDownload(request);
    }

    private void startSelfUpdateService() {
        ComponentName name = null;
        Intent intent = new Intent();

        intent.setComponent(new ComponentName("com.samsung.android.mateagent",
                "com.samsung.android.mateagent.interact.SelfUpdateService"));
        // Sends back the service type, service ID and serial number that onCreate stored in the
        // accessory record, plus the scan result when one is present.
        intent.putExtra("Service Type", AccessoryData.InternalState.getRevision(accessory.state));
        intent.putExtra("Service ID", AccessoryData.InternalState.getRequestCode(accessory.state));
        intent.putExtra("Serial Number", AccessoryData.InternalState.getTag(accessory.state));
        if (AccessoryData.InternalState.getScanResult(accessory.state) != null)
            intent.putExtra("scan_result", AccessoryData.InternalState.getScanResult(accessory.state));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the service is started as a foreground service.
            name = startForegroundService(intent);
        } else {
            name = startService(intent);
        }
        Log.w(TAG, "onInstallCompleted(): " + name );

        // A null component means the service was not started, so retryRunnable is posted;
        // otherwise the installer closes.
        if (name == null) {
            handler.post(retryRunnable);
        } else {
            finishInstaller();
        }
    }

    /**
     * Tells the agent that the installation failed, or finishes when the agent is not installed.
     */
    public final void sendInstallFailBroadcast(int resultCode)
    {
        // Broadcasts INSTALL_FAIL with the result code directly to the receiver component when the
        // target package is present; otherwise it just closes.
        if (isPackageInstalled(this, "com.samsung.android.mateagent"))
        {
            Log.d(TAG, "sendBroadcastForFail() resultCode:" + resultCode);
            Intent intent = new Intent();
            intent.setAction("friends.intent.action.INSTALL_FAIL");
            intent.putExtra("result code", resultCode);
            intent.setComponent(new ComponentName("com.samsung.android.mateagent",
                    "com.samsung.android.mateagent.interact.AgentBroadcastReceiver"));

            sendBroadcast(intent);
        }
        else
        {
            Log.w(TAG,"Accessory Hub is not exist");
            finishInstaller();
        }
    }

    /**
     * Only SW_DOWNLOADING and SW_READY_TO_INSTALL change the fields and view; every other state is
     * ignored here.
     */
    private void updateViewVisibility(InstallState state) {
        Log.i(TAG, "updateViewVisibility() " + state);

        switch (state) {
            case SW_DOWNLOADING:
                downloading = true;
                installState = InstallState.SW_DOWNLOADING;
                showDownloadingView();
                break;

            case SW_READY_TO_INSTALL:
                downloading = false;
                installState = InstallState.SW_READY_TO_INSTALL;
                showInstallingView();
                break;

            default:
                break;
        }
    }

    private void setDownloadProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Maps a failure state to a dialog slot and a notification reason; any other state, and null,
     * does nothing. For example, SW_INSTALL_FAILED opens slot 20 and gives
     * SW_UPDATE_FAILED_WRONG_APK.
     */
    private void handleDownloadState(InstallState state, int resultCode) {
        if (state == null) {
            return;
        }

        int dialog = -1;
        SelfUpdateFailure error = null;

        switch (state) {
            case SW_DOWNLOADING_FAILED_BAD_REQUEST:
                dialog = 17;
                error = SelfUpdateFailure.SW_UPDATE_FAILED_BAD_REQUEST;
                break;

            case SW_DOWNLOADING_FAILED_LOW_MEMORY:
                dialog = 18;
                error = SelfUpdateFailure.SW_UPDATE_FAILED_NOT_ENOUGH_MEMORY;
                break;

            case SW_DOWNLOADING_FAILED_NO_NETWORK:
                dialog = 19;
                error = SelfUpdateFailure.SW_UPDATE_FAILED_NO_NETWORK;
                break;

            case SW_INSTALL_FAILED:
                dialog = 20;
                error = SelfUpdateFailure.SW_UPDATE_FAILED_WRONG_APK;
                break;

            default:
                break;
        }

        if (dialog != -1) {
            // The dialog always receives error code 0 from this path.
            postDialog(dialog, 0);
        }

        if (error != null) {
            showNotification(error);
        }
    }

    private void postDialog(int dialog, int errorCode) {
        // Failures can be reported from installer callbacks, so dialog creation is moved onto the
        // UI thread.
        runOnUiThread(() -> showDialog(dialog, errorCode));
    }

    private void showDialog(int dialog, int errorCode) {
        // Checked on the UI thread, so a dialog posted just before the activity closes is dropped.
        if (isDestroyed() || isFinishing()) {
            return;
        }

        ErrorDialogListener manager = dialogManager;
        if (manager != null) {
            AlertDialog alertDialog = null;
            // Slots outside 0 to 24 are skipped without showing anything.
            if (dialog >= 0 && dialog < 25) {
                // A dialog is built only once per slot and then reused, so a repeated failure
                // reshows the same dialog.
                if (manager.dialogs[dialog] == null) {
                    AlertDialog[] dialogs = manager.dialogs;
                    AlertDialog.Builder builder = new AlertDialog.Builder(manager.activity);
                    switch (dialog) {
                        case 17:
                            alertDialog = builder.setCancelable(false)
                                    .setMessage(R.string.the_service_is_not_available_try_again_later)
                                    .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                                    .setPositiveButton(R.string.ok, manager).create();
                            break;
                        case 18:
                            alertDialog = builder.setCancelable(false)
                                    .setMessage(manager.formatMessage(R.string.setupwizard_not_enough_internal_memory_dlg_msg, errorCode))
                                    .setTitle(R.string.setupwizard_could_not_service_dlg_title)
                                    .setPositiveButton(R.string.ok, manager).create();
                            break;
                        // Large screens get the tablet wording; this is the only dialog with both
                        // Later and Retry buttons, and both go to the same listener.
                        case 19: {
                            String message = DeviceInfo2.isLargeScreen(manager.activity)
                                    ? manager.formatMessage(R.string.sw_update_failed_no_network_tablet, errorCode)
                                    : manager.formatMessage(R.string.sw_update_failed_no_network, errorCode);
                            alertDialog = builder.setCancelable(false).setMessage(message)
                                    .setTitle(R.string.sw_update_failed).setNegativeButton(R.string.later, manager)
                                    .setPositiveButton(R.string.retry, manager).create();
                            break;
                        }
                        case 20:
                            alertDialog = builder.setCancelable(false)
                                    .setMessage(manager.formatMessage(R.string.sw_update_failed_wrong_apk, errorCode))
                                    .setTitle(R.string.sw_update_failed).setPositiveButton(R.string.ok, manager)
                                    .create();
                            break;
                        default:
                            break;
                    }
                    if (alertDialog != null) {
                        manager.dialogs[dialog] = alertDialog;
                    }
                    dialogs[dialog] = alertDialog;
                }
                alertDialog = manager.dialogs[dialog];
            }
            // An already-visible dialog is not shown a second time.
            if (alertDialog != null && !alertDialog.isShowing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * A helper method to show a notification according to the supplied error reason.
     */
    private void showNotification(SelfUpdateFailure errorId) {
        Log.v(TAG, "showNotification() visible ? " + visible);

        // A notification appears only while the screen is hidden, and only for an accessory
        // record; the activity class is stored on the record before the record is passed to
        // NotificationUtil.
        if (!visible && accessory != null) {
            AccessoryDataBuilder.setActivityClass(accessory, InstallerActivity.class);
            NotificationUtil.showFailure(errorId, getApplicationContext(), accessory);
        }
    }

    private void showDownloadingView() {
        Log.v(TAG, "showSwDownloading");

        if (statusText != null) {
            statusText.setVisibility(View.VISIBLE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the bar to indeterminate mode because install progress is not reported, and sets a
     * fixed minimum height from the dimension resource.
     */
    private void showInstallingView() {
        Log.v(TAG, "showSwDownloading");

        if (statusText != null) {
            statusText.setVisibility(View.VISIBLE);
        }

        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
            progressBar.setMinimumHeight((int) getResources().getDimension(R.dimen.download_progress_height));
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void setWindowFlags() {
        // Keeps the screen on and lets the window show over the lock screen and turn the screen
        // on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        // Lays the content out under the hidden navigation bar; the sticky immersive flag lets a
        // swipe reveal the bar briefly, after which it hides again.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }


    //set text color for downloading text which is in splash
    private void setProgressTextColor(int backgroundColor) {
        Log.d(TAG, "setProgressTextColor");
        double colorLuminanceRatio;

        colorLuminanceRatio = ColorUtils.calculateLuminance(backgroundColor);
        // Relative luminance runs from 0 to 1: a black background (0.0) gets the normal text
        // color, and a white one (1.0) gets the dark color.
        if(colorLuminanceRatio < 0.5) {
            statusText.setTextColor(getApplicationContext().getColor(R.color.setupwizard_splash_text_normal_color));
        }
        else {
            statusText.setTextColor(getApplicationContext().getColor(R.color.setupwizard_splash_text_dark_color));
        }
    }

    /**
     * Returns amount of available external storage in bytes.
     */
    private static long availableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Free space is the available block count times the block size, for example 1,000,000
        // blocks × 4096 bytes = 4,096,000,000 bytes.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException ignore) {
            Log.d(TAG,"Package is not installed");
        }
        return isInstalled;
    }

    private boolean hasEnoughStorage(PackageInfo2 request) {
        // apkSize must parse as an int: a null or non-numeric value throws NumberFormatException,
        // and sizes above Integer.MAX_VALUE cannot be given.
        return request != null && Integer.parseInt(request.apkSize) <= availableStorage();
    }

    static void postProgress(InstallerActivity activity, int progress) {
        // Progress may arrive off the UI thread, so the update is posted to it.
        activity.runOnUiThread(() -> activity.setDownloadProgress(progress));
    }

    static void showFailureState(InstallerActivity activity, InstallState state) {
        // Entry point for installer failures; the result code is always 0 from this path.
        activity.handleDownloadState(state, 0);
    }
}
