/*
 * Builds and drives a full-screen loading overlay for a setup flow: an inflated layout with a
 * background image or looping video, a message line, and a percentage with a progress bar.
 * createView must run first because it binds the widgets that the other view methods use, and
 * createLayoutParams supplies the window parameters for adding that view. loadBackground reads the
 * stored setup state; when neither a video nor an image list can be shown, it requests fresh data
 * and retries from the callback. useTextureView chooses how a video plays: a SurfaceView with a
 * plain MediaPlayer, or a TextureView with MediaPlayerUtil. An image list rotates every five
 * seconds on a Timer whose ticks post back to the main looper, and finish tears down both players
 * and the timer.
 */
package com.samsung.android.mateagent.setup.loading;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.MediaPlayerUtil;
import com.samsung.android.mateagent.setup.datasource.AccountService;
import com.samsung.android.mateagent.setup.datasource.SetupDataProvider;
import com.samsung.android.mateagent.setup.cloudinit.InitDataCallback;
import com.samsung.android.mateagent.setup.datasource.model.ServiceState;
import com.samsung.android.mateagent.setup.datasource.model.SetupState;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.DrawableLoader;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * currentIndex is written on the Timer thread and read on the main thread when the posted image
 * change runs.
 */
public final class LoadingView {
    private Logger mLogUtil;
    Context mContext;
    private Timer timer;
    /**
     * Image paths cycled by the rotation timer; setImageList replaces the whole list.
     */
    ArrayList<String> backgroundPaths;
    /**
     * Index into backgroundPaths of the image on screen; setBackground also passes it to playVideo
     * as the video seek position.
     */
    public int currentIndex;
    /**
     * Player for the SurfaceView path, created lazily in surfaceCreated and cleared by
     * stopMediaPlayer.
     */
    MediaPlayer mediaPlayer;
    private ImageView bgImageView;
    private SurfaceView bgVideoSurface;
    public TextView messageText;
    private TextView percentText;
    private ProgressBar mProgressBar;
    /**
     * Must be set before createView, because only the matching video widget field gets assigned
     * there and the other stays null.
     */
    public boolean useTextureView;
    /**
     * Read only by applyInvertedTextColor; the default of -1 never matches the service id tested
     * there.
     */
    public int mServiceId;
    /**
     * Layout direction of the overlay; false lays it out right to left. Read by createView.
     */
    public boolean isLtr = true;
    TextureView bgVideoTexture;
    /**
     * Wrapper for the TextureView player, created on the first available texture and set back to
     * null when finish or a completion releases it.
     */
    MediaPlayerUtil mMediaPlayerUtil;
    /**
     * Filled by loadBackground or its data callback and read later by showWelcomePage.
     */
    String welcomeImagePath;

    /**
     * Only the context is stored here; widgets stay null until createView, so calling setMessage
     * or the visibility setters earlier throws NullPointerException.
     */
    public LoadingView(Context context) {
        this.mLogUtil = new Logger();
        this.timer = null;
        this.backgroundPaths = new ArrayList<>();
        this.mediaPlayer = null;
        this.bgImageView = null;
        this.bgVideoSurface = null;
        this.messageText = null;
        this.percentText = null;
        this.mProgressBar = null;
        this.useTextureView = false;
        this.mServiceId = -1;
        this.bgVideoTexture = null;
        this.mMediaPlayerUtil = null;
        this.mContext = context;
    }

    /**
     * Picks one of two fixed window flag sets for createLayoutParams; true selects the first.
     */
    private static int getWindowFlags(boolean z) {
        return z ? 2228608 : 131328;
    }

    /**
     * Runs at the end of showImage and playVideo, so the fixed colour for that service is applied
     * again after each background change, overriding the brightness check in showImage.
     */
    private void applyInvertedTextColor() {
        // this service always uses the inverted text colour
        if (this.mServiceId == 67109030) {
            this.messageText.setTextColor(
                    this.mContext.getColor(R.color.circular_text_progress_text_color_invert));
            this.percentText.setTextColor(
                    this.mContext.getColor(R.color.circular_text_progress_text_color_invert));
        }
    }

    /**
     * Inflates with no parent and without attaching, because the view is added to its own window
     * using createLayoutParams rather than placed inside a view hierarchy.
     */
    public final View createView(ViewGroup parent) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.layout_setupwizard_loading,
                null, false);
        view.setLayoutDirection(this.isLtr ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);

        this.bgImageView = view.findViewById(R.id.sw_load_bg_img);
        // Only one video widget field is assigned; showImage and playVideo test which one is
        // non-null to choose the playback path.
        if (this.useTextureView) {
            this.bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.bgVideoTexture = view.findViewById(R.id.sw_load_bg_video_texture);
        } else {
            this.bgVideoSurface = view.findViewById(R.id.sw_load_bg_video_surface);
        }

        this.messageText = view.findViewById(R.id.sw_load_message);
        this.percentText = view.findViewById(R.id.sw_load_percent);
        this.mProgressBar = view.findViewById(R.id.progressBar);

        // Progress and message start hidden, and callers reveal them with setProgressVisibility
        // and setMessageVisibility; background views keep their layout visibility.
        setAllVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Full-screen, translucent, portrait-locked window parameters; z is passed straight to
     * getWindowFlags.
     */
    public final WindowManager.LayoutParams createLayoutParams(boolean z) {
        WindowManager.LayoutParams layoutParams;
        // 2024 is TYPE_NAVIGATION_BAR_PANEL, a system window type hidden from the public SDK
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, 0, 0,
                2024,
                getWindowFlags(z), PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // setFitInsetsSides exists only from API 30; passing 0 stops any system inset from
        // shrinking the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            layoutParams.setFitInsetsSides(0);
        }
        return layoutParams;
    }

    /**
     * Stops the surface-path player, releases the texture-path player and stops the image
     * rotation timer.
     */
    public final void finish() {
        stopMediaPlayer();
        if (this.mMediaPlayerUtil != null) {
            this.mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Release);
            // Clearing the field makes a later completion callback's releasePlayer find null and
            // skip a second release.
            this.mMediaPlayerUtil = null;
        }
        cancelTimer();
    }

    /**
     * Changes only the text and progress widgets, never the background image or video.
     */
    private void setAllVisibility(int visible) {
        setProgressVisibility(visible);
        setMessageVisibility(visible);
    }

    public final void setProgressVisibility(int visible) {
        this.percentText.setVisibility(visible);
        this.mProgressBar.setVisibility(visible);
    }

    public final void setMessageVisibility(int visible) {
        this.messageText.setVisibility(visible);
    }

    public final void setMessage(String text) {
        this.messageText.setText(text);
    }

    /**
     * A new AccountService is built on each call. Cached setup state is tried first, and a network
     * request is made only when setBackground returns false. onNoUiRequired and onFailure do
     * nothing, so in those cases the background stays as it was.
     */
    public final void loadBackground(int serviceId,
                                     String mateInfoId) {
        AccountService accountService = new AccountService(SetupDataProvider.createAuthSource(
                this.mContext, serviceId, this.mLogUtil, new PreferenceStoreImpl()));
        SetupState setupState = accountService.getSetupState(serviceId, mateInfoId);
        this.welcomeImagePath = setupState.welcomeImagePath;
        boolean setBackground = setBackground(setupState.bgVideoPathList, setupState.bgImagePathList);
        if (!setBackground) {
            accountService.requestAuthData(serviceId, mateInfoId, new InitDataCallback() {
                @Override
                public final void onNoUiRequired(ServiceState serviceState) {
                }

                @Override
                public final void onDataReceived(ServiceState serviceState) {
                    // The cast assumes the delivered state is a SetupState; any other subtype
                    // throws ClassCastException here.
                    SetupState setupState = (SetupState) serviceState;
                    LoadingView.this.welcomeImagePath = setupState.welcomeImagePath;
                    if (!LoadingView.this.setBackground(
                            setupState.bgVideoPathList,
                            setupState.bgImagePathList)) {
                        Logger.error("LoadingView", "fail to update background");
                    }
                }

                @Override
                public final void onFailure(long j) {
                }
            });
        }
    }

    /**
     * A non-empty video list wins, and only its first entry is played. For example, videos
     * ["a.mp4","b.mp4"] with a non-empty image list play a.mp4 and ignore the images. A null or
     * empty video list falls through to the images, and if both are empty the result is false,
     * which triggers the data request in loadBackground.
     */
    boolean setBackground(List<String> list, List<String> list2) {
        boolean z;
        if (list != null && !list.isEmpty()) {
            z = playVideo(list.get(0), this.currentIndex);
        } else if (list2 == null || list2.isEmpty()) {
            z = false;
        } else {
            z = setImageList(list2);
        }
        return z;
    }

    /**
     * Swaps the background to a decoded image file. z turns on the darkness check that inverts the
     * text colours.
     */
    public final void showImage(final String path, boolean z) {
        if (Strings.isNullOrEmpty(path)) {
            Logger.verbose("LoadingView", "imagePath is empty");
            return;
        }

        if (this.bgImageView.getVisibility() != View.VISIBLE) {
            this.bgImageView.setVisibility(View.VISIBLE);
        }

        // The surface widget is tested first; createView assigns only one of the two, so at most
        // one branch applies.
        if (this.bgVideoSurface != null && this.bgVideoSurface.getVisibility() != View.GONE) {
            this.bgVideoSurface.setVisibility(View.GONE);
        } else if (this.bgVideoTexture != null && this.bgVideoTexture.getVisibility() != View.GONE) {
            this.bgVideoTexture.setVisibility(View.GONE);
        }

        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.mContext.getResources(), path);
        // Runs before the new drawable is set, so it acts on the image being replaced.
        DrawableLoader.recycleImageView(this.bgImageView);
        this.bgImageView.setImageDrawable(bitmapDrawable);

        // Colours are only switched to the inverted set and never back, so after one dark image
        // the text stays inverted for any later light image.
        if (z && DrawableLoader.isDarkBitmap(bitmapDrawable.getBitmap())) {
            this.messageText.setTextColor(
                    this.mContext.getColor(R.color.circular_text_progress_text_color_invert));
            this.percentText.setTextColor(
                    this.mContext.getColor(R.color.circular_text_progress_text_color_invert));
        }

        applyInvertedTextColor();
    }

    private boolean setImageList(List<String> list) {
        this.currentIndex = 0;
        this.backgroundPaths.clear();
        // After clear, addAll returns false only for an empty list, which leaves rotation off and
        // reports failure.
        if (!this.backgroundPaths.addAll(list)) {
            Logger.verbose("LoadingView", "background image list is empty");
            return false;
        }
        // The timer starts before the first image is shown; its first tick, after 5000 ms, moves
        // to index 1.
        startImageRotation();
        showImage(this.backgroundPaths.get(this.currentIndex), true);
        return true;
    }

    /**
     * Returns true whenever videoPath is non-empty, even if neither branch below runs. Listeners
     * are registered only when the video widget was not already visible, so repeated calls during
     * playback add no second listener and do not change the video.
     */
    private boolean playVideo(final String videoPath, final int seekPosition) {
        if (Strings.isNullOrEmpty(videoPath)) {
            Logger.verbose("LoadingView", "videoPath is empty");
            return false;
        }

        if (this.bgImageView.getVisibility() != View.GONE) {
            this.bgImageView.setVisibility(View.GONE);
        }

        if (this.bgVideoSurface != null && this.bgVideoSurface.getVisibility() != View.VISIBLE) {
            this.bgVideoSurface.setVisibility(View.VISIBLE);
            // Playback starts only in surfaceCreated, once the newly visible surface exists.
            this.bgVideoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public final void surfaceChanged(
                        SurfaceHolder surfaceHolder, int format, int width, int height) {
                }

                @Override
                public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                }

                @Override
                public final void surfaceCreated(SurfaceHolder surfaceHolder) {
                    if (LoadingView.this.mediaPlayer == null) {
                        LoadingView.this.mediaPlayer = new MediaPlayer();
                    }
                    // reset returns a reused player to the idle state, which setDataSource
                    // requires.
                    LoadingView.this.mediaPlayer.reset();
                    try {
                        LoadingView.this.mediaPlayer.setDataSource(videoPath);
                        LoadingView.this.mediaPlayer.setDisplay(surfaceHolder);
                        // prepare is synchronous and blocks the callback until the source is
                        // ready.
                        LoadingView.this.mediaPlayer.prepare();
                        LoadingView.this.mediaPlayer.setLooping(true);
                        LoadingView.this.mediaPlayer.setScreenOnWhilePlaying(false);
                        LoadingView.this.mediaPlayer.seekTo(seekPosition);
                        LoadingView.this.mediaPlayer.start();
                    } catch (Exception e) {
                        Logger.error("LoadingView", e.getLocalizedMessage());
                    }
                }
            });
        } else if (this.bgVideoTexture != null && this.bgVideoTexture.getVisibility() != View.VISIBLE) {
            this.bgVideoTexture.setVisibility(View.VISIBLE);
            this.bgVideoTexture.setSurfaceTextureListener(
                    new TextureView.SurfaceTextureListener() {
                        @Override
                        public final void onSurfaceTextureSizeChanged(
                                SurfaceTexture surfaceTexture, int width,
                                int height) {
                        }

                        @Override
                        public final boolean onSurfaceTextureDestroyed(
                                SurfaceTexture surfaceTexture) {
                            // Returning false tells the TextureView not to release the
                            // SurfaceTexture itself.
                            return false;
                        }

                        @Override
                        public final void onSurfaceTextureUpdated(
                                SurfaceTexture surfaceTexture) {
                        }

                        @Override
                        public final void onSurfaceTextureAvailable(
                                SurfaceTexture surfaceTexture, int width,
                                int height) {
                            // MediaPlayer renders into a Surface, so one is wrapped around the
                            // texture.
                            Surface surface = new Surface(surfaceTexture);
                            if (LoadingView.this.mMediaPlayerUtil == null) {
                                LoadingView.this.mMediaPlayerUtil = new MediaPlayerUtil(
                                        LoadingView.this.mContext);
                            } else {
                                LoadingView.this.mMediaPlayerUtil.player.reset();
                            }
                            // A reused player is reset before the new source, and either player is
                            // bound to the new surface.
                            LoadingView.this.mMediaPlayerUtil.player.setSurface(surface);
                            LoadingView.this.mMediaPlayerUtil.prepareSource(videoPath);
                            LoadingView.this.mMediaPlayerUtil.player.setLooping(true);
                            LoadingView.this.mMediaPlayerUtil.player.seekTo(seekPosition);
                            // On completion the wrapper is released and the field cleared, so
                            // finish does not release it a second time.
                            LoadingView.this.mMediaPlayerUtil.player.setOnCompletionListener(
                                    mediaPlayer -> releasePlayer(mediaPlayer));

                            // Gets the texture size so the video can be cropped to fill the view.
                            LoadingView.this.mMediaPlayerUtil.applyCenterCropTransform(width,
                                    height, LoadingView.this.bgVideoTexture);
                            LoadingView.this.mMediaPlayerUtil.execute(
                                    MediaPlayerUtil.Action.Start);
                        }

                        private void releasePlayer(MediaPlayer mediaPlayer) {
                            if (LoadingView.this.mMediaPlayerUtil != null) {
                                LoadingView.this.mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Release);
                                LoadingView.this.mMediaPlayerUtil = null;
                            }
                        }
                    });
        }

        applyInvertedTextColor();
        return true;
    }

    /**
     * Examples: 42 shows "42%" with a determinate bar; 100 or above, say 150, shows "150%" with an
     * indeterminate bar. The early return covers an unbound bar and the GONE state left by
     * showWelcomePage.
     */
    public final void setProgress(int i) {
        if (this.mProgressBar == null || this.mProgressBar.getVisibility() == View.GONE) {
            return;
        }
        if (i >= 100) {
            this.mProgressBar.setIndeterminate(true);
        } else if (this.mProgressBar.isIndeterminate()) {
            this.mProgressBar.setIndeterminate(false);
        }
        this.percentText.setText(i + "%");
        this.mProgressBar.setProgress(i);
    }

    /**
     * Returns how long the caller should wait, in milliseconds: 1500 with no welcome image, or
     * 3500 after hiding text and progress with GONE and showing the image.
     */
    public final long showWelcomePage() {
        long delayMillis;
        if (Strings.isNullOrEmpty(this.welcomeImagePath)) {
            Logger.verbose("LoadingView", "do not showWelcomePage");
            delayMillis = 1500L;
        } else {
            Logger.verbose("LoadingView", "showWelcomePage");
            setAllVisibility(View.GONE);
            delayMillis = 3500L;
            showImage(this.welcomeImagePath, true);
        }
        return delayMillis;
    }

    /**
     * isPlaying and stop can throw in an error state, so they sit inside the try, while reset
     * still runs afterwards. Clearing the field makes the next surfaceCreated build a fresh
     * player.
     */
    private void stopMediaPlayer() {
        if (this.mediaPlayer != null) {
            try {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
            } catch (Exception e) {
                Logger.error("LoadingView", e.getLocalizedMessage());
            }
            this.mediaPlayer.reset();
            this.mediaPlayer = null;
        }
    }

    private void startImageRotation() {
        // Cancelling first keeps a single timer running when the image list is replaced.
        cancelTimer();
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                // With three paths the index goes 0→1→2→0, changing every 5000 ms on the Timer
                // thread.
                LoadingView.this.currentIndex++;
                if (LoadingView.this.currentIndex >= LoadingView.this.backgroundPaths.size()) {
                    LoadingView.this.currentIndex = 0;
                }
                // The index moves on the Timer thread, but the views are changed only on the main
                // looper.
                new Handler(Looper.getMainLooper()).post(() -> showCurrentImage());
            }

            private void showCurrentImage() {
                LoadingView.this.showImage(LoadingView.this.backgroundPaths.get(LoadingView.this.currentIndex), true);
            }
        }, 5000L, 5000L);
    }

    private void cancelTimer() {
        if (this.timer != null) {
            // A cancelled Timer cannot be rescheduled, so it is dropped and startImageRotation
            // creates a new one.
            this.timer.cancel();
            this.timer = null;
        }
    }
}
