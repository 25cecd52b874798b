/*
 * Shows the setup wizard's loading page, with a looping video or a still image as background and a
 * progress bar, percent text and status message driven by the presenter. setVideoBackground,
 * setImagePath and setVideoPath must be called before onCreateView, which reads them once to pick
 * one of three background views. Video plays through a MediaPlayerUtil on a TextureView when the
 * content type is "de" or playback falls back, and through a plain MediaPlayer on a SurfaceView
 * otherwise. The lifecycle callbacks and launchTheme branch on the same two flags to reach
 * whichever player exists.
 */
package com.samsung.android.mateagent.setup.wizard.loading;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.event.EventManager;
import com.samsung.android.mateagent.common.notification.NotificationHelper2;
import com.samsung.android.mateagent.common.notification.NotificationType;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.common.util.ContentSettingsUtil;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.MediaPlayerUtil;
import com.samsung.android.mateagent.common.util.MediaPlayerUtil.Action;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.setup.wizard.BaseFragment;
import com.samsung.android.mateagent.setup.wizard.SetupWizard;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.DrawableLoader;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.List;

/**
 * This is fragment of the Loading page.
 * This shows the background image and progress message when setting up.
 */
public class LoadingFragment extends BaseFragment implements Loading.View {
    private static final String TAG = "LoadingFragment";

    /**
     * Delay before the first resume check and between later checks in waitForResumeThenChange.
     */
    private static final long CHANGE_LATENCY_MS = 300; // 300ms
    /**
     * Upper bound on the accumulated polling delay; once it is reached the page stops trying to
     * switch and calls onSetupComplete(true, false) instead.
     */
    private static final long CHANGE_TIMEOUT_MS = 3000; // 3000ms

    private String imagePath;
    String videoPath;
    private ProgressBar mProgressBar;
    private TextView percentText;
    private Point screenSize;
    private SurfaceView videoSurface;
    TextureView videoTexture;
    private ImageView backgroundImage;
    /**
     * True when the presenter's content type is "de"; together with isPlayerFallback it routes
     * video to the TextureView path and images to the full-size CENTER_CROP load.
     */
    private boolean isSpecialContentType;
    /**
     * Read in onCreateView to choose video or image, and again in onDestroy to choose which
     * resources to release.
     */
    private boolean isVideoBackground;
    private boolean isPlayerFallback;
    /**
     * Same object as basePresenter, kept with its Loading.Presenter type so the loading-specific
     * getters can be called without casts.
     */
    private Loading.Presenter presenter3;
    TextView messageText;
    /**
     * Player for the SurfaceView path only; it is created lazily in surfaceCreated, then released
     * and nulled in onDestroy.
     */
    MediaPlayer mediaPlayer;
    /**
     * Helper for the TextureView path only; it is created on the first available texture and set
     * back to null after release, so every use checks it for null first.
     */
    MediaPlayerUtil mMediaPlayerUtil;

    /**
     * Restarts the same player when playback completes; only the SurfaceView path attaches it.
     */
    final MediaPlayer.OnCompletionListener onCompletionListener = mediaPlayer -> mediaPlayer.start();

    @Override
    public final void setPresenter(Loading.Presenter presenter) {
        // Both references are set because the base class works through basePresenter, while this
        // class needs the loading-specific methods.
        basePresenter = presenter;
        this.presenter3 = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is recreated from saved state, no view is inflated and null is
        // returned, so none of the view fields below get set.
        if (savedInstanceState != null) return null;

        View rootView = inflater.inflate(R.layout.layout_setupwizard_loading, container, false);
        backgroundImage = rootView.findViewById(R.id.sw_load_bg_img);
        messageText = rootView.findViewById(R.id.sw_load_message);
        percentText = rootView.findViewById(R.id.sw_load_percent);

        // The screen size is fetched before the background is built so the image can be decoded at
        // display resolution; it stays null if the activity is already gone.
        updateScreenSize();

        videoSurface = rootView.findViewById(R.id.sw_load_bg_video_surface);
        videoTexture = rootView.findViewById(R.id.sw_load_bg_video_texture);
        // Both flags are computed here, before any lifecycle callback that branches on them.
        isSpecialContentType = presenter3.getContentType().equals("de");
        isPlayerFallback = presenter3.isFallbackPlayback();
        if (isVideoBackground) {
            if (isSpecialContentType || isPlayerFallback) {
                videoTexture.setVisibility(View.VISIBLE);
                videoSurface.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
                videoTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        Surface s = new Surface(surface);
                        // The helper is created only once; on a later texture the existing player
                        // is reset and reused with the new Surface.
                        if (mMediaPlayerUtil == null) {
                            mMediaPlayerUtil = new MediaPlayerUtil(getContext());
                        } else {
                            mMediaPlayerUtil.player.reset();
                        }
                        mMediaPlayerUtil.player.setSurface(s);
                        mMediaPlayerUtil.prepareSource(videoPath);
                        mMediaPlayerUtil.player.setLooping(true);
                        // If completion is still reported, the helper is released and nulled, so
                        // the next available texture builds a fresh one.
                        mMediaPlayerUtil.player.setOnCompletionListener(this::onPlaybackCompleted);
                        mMediaPlayerUtil.applyCenterCropTransform(width, height, videoTexture);
                        mMediaPlayerUtil.execute(Action.Start);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    private void onPlaybackCompleted(MediaPlayer mediaPlayer) {
                        MediaPlayerUtil mediaPlayerUtil = mMediaPlayerUtil;
                        if (mediaPlayerUtil != null) {
                            mediaPlayerUtil.execute(Action.Release);
                            mMediaPlayerUtil = null;
                        }
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // Returning false leaves the SurfaceTexture to the caller instead of
                        // having the TextureView release it.
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });
            } else {
                videoSurface.setVisibility(View.VISIBLE);
                videoTexture.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);

                videoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        // A player left over from an earlier surface was stopped in
                        // surfaceDestroyed, so it is reset to idle before a new data source can be
                        // set.
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        } else {
                            mediaPlayer.reset();
                        }

                        // prepare() runs synchronously on the calling thread; a failure while
                        // setting the source or preparing is only logged, which leaves the
                        // background without video.
                        try {
                            mediaPlayer.setDataSource(videoPath);
                            mediaPlayer.setDisplay(holder);
                            mediaPlayer.prepare();
                            mediaPlayer.setLooping(true);
                            mediaPlayer.setScreenOnWhilePlaying(false);
                            mediaPlayer.setOnCompletionListener(onCompletionListener);
                            mediaPlayer.start();
                        } catch (Exception e) {
                            Logger2.error("LoadingFragment", e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        if (mediaPlayer != null) {
                            // Because the player is stopped here, onResume checks that the surface
                            // is valid; a stopped player can only play again through the
                            // reset-and-prepare sequence in surfaceCreated.
                            mediaPlayer.stop();
                        }
                    }
                });
            }
        } else {
            videoSurface.setVisibility(View.GONE);
            videoTexture.setVisibility(View.GONE);
            backgroundImage.setVisibility(View.VISIBLE);
            // A null or empty path leaves the ImageView visible but with no image.
            if (imagePath != null && imagePath.length() > 0) {
                Logger2.debug(TAG, "BackgroundPath : " + Logger2.maskPath(imagePath));
                // Set the background image
                if (screenSize != null) {
                    // The special and fallback cases load the whole file as a drawable and let
                    // CENTER_CROP fit it; the other cases decode a bitmap sampled down toward the
                    // screen size.
                    if (isSpecialContentType || isPlayerFallback) {
                        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        try {
                            Activity activity = getAliveActivity();
                            if (activity != null) {
                                backgroundImage.setImageDrawable(DrawableLoader.createDrawableFromFile(activity.getApplicationContext(), imagePath));
                            }
                        } catch (Exception e) {
                            Logger2.error(TAG, e.getLocalizedMessage());
                        }
                    } else {
                        backgroundImage.setImageBitmap(DrawableLoader.decodeSampledBitmap(imagePath, screenSize.x, screenSize.y));
                    }
                }
                // When the loaded image is dark, the message and percent text switch to the
                // inverted colour so they stay readable.
                if (backgroundImage.getDrawable() != null) {
                    Bitmap bitmap = ((BitmapDrawable) backgroundImage.getDrawable()).getBitmap();
                    if (bitmap != null && DrawableLoader.isDarkBitmap(bitmap)) {
                        Context context = getContext();
                        messageText.setTextColor(context.getColor(R.color.circular_text_progress_text_color_invert));
                        percentText.setTextColor(context.getColor(R.color.circular_text_progress_text_color_invert));
                    }
                }
            }
        }

        // This service id always gets the inverted text colour, whatever the brightness of the
        // background.
        if (presenter3.getServiceId() == 67109030) {
            Context context = getContext();
            messageText.setTextColor(context.getColor(R.color.circular_text_progress_text_color_invert));
            percentText.setTextColor(context.getColor(R.color.circular_text_progress_text_color_invert));
        }

        // The progress bar is looked up last, and updateProgress returns early while it is still
        // null.
        mProgressBar = rootView.findViewById(R.id.progressBar);

        // For ids that pass both MateData checks, the connected device's Bluetooth address is
        // stored in content settings; this is skipped when there is no device.
        if (MateData.isInSetD(presenter3.getServiceId()) && MateData.isSpecialId(presenter3.getServiceId())) {
            BluetoothDevice bluetoothDevice = presenter3.getBluetoothDevice();
            if (bluetoothDevice != null) {
                String selectedAddress = bluetoothDevice.getAddress();
                ContentSettingsUtil.setSelectedAddress(AppContextHolder.getContext(), selectedAddress);
            }
        }

        return rootView;
    }

    /**
     * Leaves screenSize unchanged when no live activity is available, so callers check it for
     * null.
     */
    private void updateScreenSize() {
        Activity activity = getAliveActivity();
        if (activity != null) {
            screenSize = DeviceInfo2.getScreenSize(activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses whichever player the flags select; the helper is paused only when it reports that
        // it has started.
        if (!isSpecialContentType && !isPlayerFallback) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } else {
            if (mMediaPlayerUtil != null && mMediaPlayerUtil.isStart()) {
                mMediaPlayerUtil.execute(Action.Pause);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isSpecialContentType && !isPlayerFallback) {
            // Without a valid surface the player was stopped; surfaceCreated restarts it.
            if (mediaPlayer != null && videoSurface.getHolder().getSurface().isValid()) {
                mediaPlayer.start();
            }
        } else {
            if (mMediaPlayerUtil != null && mMediaPlayerUtil.isStart()) {
                mMediaPlayerUtil.execute(Action.Start);
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger2.debug(TAG, "onDestroy");
        super.onDestroy();
        // Video and image modes own different resources: the players are released and nulled,
        // while the image view's bitmap is recycled.
        if (isVideoBackground) {
            if (!isSpecialContentType && !isPlayerFallback) {
                if (mediaPlayer != null) {
                    // isPlaying can throw IllegalStateException in some player states, so the
                    // check is guarded, and release still runs after a logged failure.
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                    } catch (IllegalStateException e) {
                        Logger2.error(TAG, e.getLocalizedMessage());
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } else {
                if (mMediaPlayerUtil != null) {
                    mMediaPlayerUtil.execute(Action.Release);
                    mMediaPlayerUtil = null;
                }
            }
        } else {
            if (backgroundImage != null) {
                Logger2.debug(TAG, "recycleBitmap");
                DrawableLoader.recycleImageView(backgroundImage);
            }
        }
    }

    @Override
    public final void setImagePath(String imagePath) {
        Logger2.debug(TAG, "imagePath : " + Logger2.maskPath(imagePath == null ? "NULL" : imagePath));
        // A null path is logged but ignored, which keeps any earlier path; setVideoPath below
        // stores null as given.
        if (imagePath != null) this.imagePath = imagePath;
    }

    @Override
    public final void setVideoBackground(boolean isVideoBackground) {
        this.isVideoBackground = isVideoBackground;
    }

    @Override
    public final void setVideoPath(String videoPath) {
        Logger2.debug(TAG, "VideoPath : " + Logger2.maskPath(videoPath == null ? "NULL" : videoPath));
        this.videoPath = videoPath;
    }

    /**
     * Change the Background after start.
     */
    @Override
    public final void changeBackground() {
        Logger2.debug(TAG, "changeBackground");

        // Set the image background
        if (backgroundImage != null) {
            Logger2.debug(TAG, "recycleBitmap");
            DrawableLoader.recycleImageView(backgroundImage);
            if (screenSize == null) {
                updateScreenSize();
            }

            if (screenSize != null) {
                backgroundImage.setImageBitmap(DrawableLoader.decodeSampledBitmap(imagePath, screenSize.x, screenSize.y));
            }
        }
    }

    /**
     * Change the screen when setup is complete
     */
    @Override
    public final void scheduleChangeFragment() {
        Logger2.debug(TAG, "move");
        // The first check runs 300 ms after this call on the main thread, whatever thread makes
        // the call.
        new Handler(Looper.getMainLooper()).postDelayed(() -> waitForResumeThenChange(this), CHANGE_LATENCY_MS);
    }

    private void waitForResumeThenChange(Fragment fragment) {
        // wait until the fragment is resumed before changing the fragment
        Logger2.debug(TAG, "isResumed() : " + fragment.isResumed());
        waitForResumeThenChange(fragment, 0L);
    }

    /**
     * Worked timeline when the fragment never resumes: the checks at elapsed 0, 300, up to 2700
     * each post the next one, the call with 3000 fails the first test, and onSetupComplete(true,
     * false) runs about 3300 ms after scheduleChangeFragment. If the fragment is resumed at any
     * earlier check, changeFragment(6) runs instead.
     */
    private void waitForResumeThenChange(Fragment fragment, long elapsedTime) {
        // Re-posts to the main looper between polls instead of blocking it, up to the 3000 ms timeout.
        if (!fragment.isResumed() && elapsedTime < CHANGE_TIMEOUT_MS) {
            long nextElapsedTime = elapsedTime + CHANGE_LATENCY_MS;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Logger2.debug(TAG, "elapsed Time : " + nextElapsedTime + "," + fragment.isResumed());
                waitForResumeThenChange(fragment, nextElapsedTime);
            }, CHANGE_LATENCY_MS);
            return;
        }

        // This point is reached either on timeout or because the fragment is resumed. Only
        // elapsedTime tells the two apart, so a fragment that is resumed exactly at 3000 ms still
        // takes the timeout branch.
        if (elapsedTime >= CHANGE_TIMEOUT_MS) {
            onSetupComplete(true, false);
        } else {
            Logger2.debug(TAG, "changeFragment");
            changeFragment(6);
        }
    }

    @Override
    public final void onSetupComplete(boolean setup, boolean gallery) {
        Logger2.debug(TAG, "setupComplete()");
        SetupWizard.State wizardState;
        if (gallery) wizardState = SetupWizard.State.THEME_APPLIED;
        else wizardState = SetupWizard.State.SETUP_WIZARD;
        setWizardState(wizardState);
        setNavigationEnabled(setup);
    }

    @Override
    public final void updateProgress(int percent) {
        String serial = presenter3.getSerialNumber();
        if (NotificationHelper2.isNotificationShowing(AppContextHolder.getContext(), serial)) {
            Logger2.debug(TAG, "updateProgressNotification : %d", percent);
            showNotificationById(percent);
        }

        if (mProgressBar == null) return;

        // Updating progress message
        if (getActivity() != null) {
            // The bar and percent text are made visible on the first update that finds them
            // hidden.
            if (mProgressBar.getVisibility() == View.GONE) {
                mProgressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
            }

            // Negative values leave the text and bar unchanged; for example, 45 shows "45%" with
            // the bar at 45.
            if (percent >= 0) {
                if (mProgressBar.isIndeterminate()) {
                    mProgressBar.setIndeterminate(false);
                }
                percentText.setText((percent + "%"));
                mProgressBar.setProgress(percent);
            }

            // At 100 or more, the text that was just set (for example "100%") is hidden and the
            // bar switches to indeterminate mode.
            if (percent >= 100) {
                percentText.setVisibility(View.INVISIBLE);
                mProgressBar.setIndeterminate(true);
            }
        }
    }

    @Override
    public final void showNotification(NotificationType type) {
        showNotification3(type);
    }

    @Override
    public final void showLoadingMessage(int phase) {
        // Phase 1001 selects the downloading-content message and every other phase shows the
        // waiting message. The text is set on the UI thread, and nothing is shown once the
        // activity is gone.
        int messageId = R.string.setupwizard_loading_waiting_timer;
        if (phase == 1001) {
            messageId = R.string.setupwizard_loading_downloading_content;
        }
        int finalMessageId = messageId;
        if (getAliveActivity() != null) {
            getAliveActivity().runOnUiThread(() -> showMessage(finalMessageId));
        }
    }

    private void showMessage(int messageId) {
        Activity activity = getAliveActivity();
        if (activity != null) {
            messageText.setText(activity.getText(messageId));
        }
    }

    @Override
    public final void scheduleErrorDialog(int error) {
        // The dialog is posted to the main looper 1000 ms after this call and is dropped if the
        // activity is gone by then.
        final int ERROR_DIALOG_DELAY_MS = 1000;
        new Handler(Looper.getMainLooper()).postDelayed(() -> showErrorDialog(error), ERROR_DIALOG_DELAY_MS);
    }

    private void showErrorDialog(int error) {
        Activity activity = getAliveActivity();
        if (activity == null) {
            Logger2.error(TAG, "activity is null");
            return;
        }
        activity.runOnUiThread(() -> showErrorDialogOnUi(error));
    }

    private void showErrorDialogOnUi(int error) {
        // Connectivity takes precedence over the error code. Mobile data under the wifi-only
        // setting opens dialog 1 and no connection opens dialog 0. Only when connected does the
        // code choose dialog 12 for 703, 11 for 600 and 3 for anything else, passing the code
        // along.
        Context context = AppContextHolder.getContext();
        if (ConnectivityUtil.isMobileConnected(context) && SettingPreferenceUtil.isWifiOnly()) {
            Logger2.debug(TAG, "DIALOG_TYPE_WIFI_NOT_AVAILABLE");
            showDialog(1);
        } else if (!ConnectivityUtil.isConnected(context)) {
            Logger2.debug(TAG, "DIALOG_TYPE_NO_NETWORK_CONNECTION");
            showDialog(0);
        } else {
            if (error == 703) {
                Logger2.debug(TAG, "DIALOG_TYPE_NOT_ENOUGH_INTERNAL_MEMORY");
                showDialogWithIndex(12, error);
            } else if (error == 600) {
                Logger2.debug(TAG, "RES_PRX_INVALID_ACC_TOKEN");
                showDialogWithIndex(11, error);
            } else {
                Logger2.debug(TAG, "DIALOG_TYPE_FAILURE_TO_DOWNLOAD");
                showDialogWithIndex(3, error);
            }
        }
    }

    @Override
    public final void onLoadingStep(int nextPhase) {
        dismissDialog(1);
    }

    @Override
    public final void dismissAllDialogs() {
        super.dismissAllDialogs();
    }

    @Override
    public final void showNetworkDialog() {
        dismissDialog(3);
        dismissDialog(0);
    }

    @Override
    public final void showAbnormalTerminate() {
        // Raised through the same notification helper that showNotification uses.
        NotificationType type = NotificationType.ABNORMAL_TERMINATE;
        showNotification3(type);
    }

    @Override
    public final boolean launchTheme(AccessoryData accessoryData, String themeOptionsPath, List<String> contentsPath, String iconImagePath) {
        if (accessoryData == null || (themeOptionsPath == null && iconImagePath == null)) {
            Logger2.error(TAG, "Arguments are null");
            finish();
            return false;
        }

        Context context = AppContextHolder.getContext();
        if (context == null) {
            Logger2.error(TAG, "Context is null");
            finish();
            return false;
        }

        // The live activity is cast to SetupWizard.WindowPropertyControl; when there is no
        // activity, the window property change is skipped.
        SetupWizard.WindowPropertyControl windowPropertyControl = (SetupWizard.WindowPropertyControl) getAliveActivity();
        if (windowPropertyControl != null) {
            windowPropertyControl.setWindowProperty(true);
        }
        setWizardState(SetupWizard.State.THEME_APPLIED);
        EventManager.getInstance().completeTask(false);

        // The current position of whichever player the flags select is passed to the service; it
        // stays 0 for image backgrounds or when no player exists.
        int playerPosition = 0;
        if (!isSpecialContentType && !isPlayerFallback) {
            if (mediaPlayer != null) {
                playerPosition = mediaPlayer.getCurrentPosition();
            }
        } else {
            if (mMediaPlayerUtil != null) {
                playerPosition = mMediaPlayerUtil.player.getCurrentPosition();
            }
        }

        return LoadingThemeStarter.startLoadingService(context, accessoryData, themeOptionsPath, contentsPath, playerPosition, iconImagePath);
    }

    public final void onFinishRequested() {
        // The state is set before finish(), so it is already recorded when the wizard closes.
        setWizardState(SetupWizard.State.FINISH_BY_OTHER_REQUESTED);
        finish();
    }
}
