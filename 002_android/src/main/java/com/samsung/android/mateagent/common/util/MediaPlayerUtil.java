/*
 * Wraps one MediaPlayer in a small state machine. prepareSource loads and prepares a URL, execute
 * applies an action only from states where it is valid, and each change goes through setState so a
 * listener can follow it. Two helpers size a TextureView to the video: one fits it inside a
 * dimension-based box, the other center-crops it with a transform matrix. Both read the video size
 * from the player, so they need a prepared source and an unreleased player.
 */
package com.samsung.android.mateagent.common.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.widget.LinearLayout;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.util.RectFitter;

public final class MediaPlayerUtil {
    public enum MediaState {
        Prepare,
        Start,
        Pause,
        Stop,
        Release
    }

    public enum Action {
        Start,
        Pause,
        Stop,
        Release,
        Reset
    }

    private Context mContext;
    public interface MediaStateListener {
        void onChanged(MediaState state);
    }
    /**
     * This is assigned after construction, so it never sees the constructor's initial Prepare
     * state.
     */
    public MediaStateListener stateListener;
    private MediaState state;
    public MediaPlayer player;
    private boolean surfaceSet;

    public MediaPlayerUtil(Context context) {
        player = new MediaPlayer();
        // The state is Prepare from construction, before any source is set, and prepareSource sets
        // it again after preparing.
        setState(MediaState.Prepare);
        mContext = context;
    }

    public final void prepareSource(String url) {
        try {
            player.setDataSource(url);
            // prepare is synchronous. A failure in setting or preparing is only printed and leaves
            // the state unchanged.
            player.prepare();
            player.setScreenOnWhilePlaying(false);
            setState(MediaState.Prepare);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void execute(Action action) {
        // After Release the player is null, so every later action, Reset included, does nothing.
        if (player != null) {
            switch (action) {
                case Start:
                    // Start is accepted only after preparing or pausing; from Stop it is ignored.
                    if (state.equals(MediaState.Prepare) || isPaused()) {
                        player.start();
                        setState(MediaState.Start);
                    }
                    break;
                case Stop:
                    if (!isReleased()) {
                        player.stop();
                        setState(MediaState.Stop);
                    }
                    break;
                case Pause:
                    if (isStart()) {
                        player.pause();
                        setState(MediaState.Pause);
                    }
                    break;
                case Reset:
                    player.reset();
                    setState(MediaState.Prepare);
                    break;
                case Release:
                    if (!isReleased()) {
                        // stop is skipped when the player is already stopped, then the player is
                        // released and dropped.
                        if (!state.equals(MediaState.Stop)) {
                            player.stop();
                        }
                        player.release();
                        player = null;
                        setState(MediaState.Release);
                    }
                    break;
            }
        }
    }

    private boolean isReleased() {
       return state.equals(MediaState.Release);

    }

    /**
     * Hands the player the surface it renders to; hasSurface tells whether one was given.
     */
    public final void setSurface(Surface surface) {
        player.setSurface(surface);
        surfaceSet = surface != null;
    }

    /**
     * False until setSurface gave the player a surface, and again once the player is released.
     */
    public final boolean hasSurface() {
        return surfaceSet && player != null;
    }

    public final boolean isStart() {
        return state.equals(MediaState.Start);
    }

    public final boolean isPaused() {
        return state.equals(MediaState.Pause);
    }

    private void setState(MediaState newState) {
        state = newState;
        if (stateListener != null) {
            stateListener.onChanged(newState);
        }
    }

    public final void resizeView(int deviceWidth, TextureView textureView) {

        // The box is the device width minus the start and end margins, by the intro's maximum
        // height. For example, 1080 wide with 48 px margins on each side gives 984.
        float viewWidth = deviceWidth - getDimensionPixels(R.dimen.lite_ux_margin_start) - getDimensionPixels(R.dimen.lite_ux_margin_end);
        float viewHeight = getDimensionPixels(R.dimen.lite_intro_max_height);
        float videoWidth = player.getVideoWidth();
        float videoHeight = player.getVideoHeight();

        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF videoRect = new RectF(0, 0, videoWidth, videoHeight);

        RectF adjustedRect = RectFitter.fitInside(viewRect, videoRect);
        // The cast requires the view to sit in a LinearLayout. The fitted rectangle's right and
        // bottom become the new width and height.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) textureView.getLayoutParams();
        linearParams.width = (int)adjustedRect.right;
        linearParams.height = (int)adjustedRect.bottom;
        textureView.setLayoutParams(linearParams);
    }

    public final void applyCenterCropTransform(int deviceWidth, int deviceHeight, TextureView textureview) {
        float viewWidth = deviceWidth;
        float viewHeight = deviceHeight;
        float videoWidth = player.getVideoWidth();
        float videoHeight = player.getVideoHeight();

        float ratioViewWidth = videoWidth / viewWidth;
        float ratioViewHeight = videoHeight / viewHeight;
        // A TextureView stretches the video to its bounds, so the scales restore the aspect ratio:
        // the tighter axis gets 1 and the other gets more. For a 1080x1920 view and a 1920x1080
        // video, the ratios are 1.778 and 0.5625, maxRatio is 1.778, and the scales are 3.16 and
        // 1.0, so the height fills and the width is cropped.
        float maxRatio = 1.0f / Math.min(ratioViewWidth, ratioViewHeight);
        Matrix matrix = new Matrix();
        // The pivot is the view center, truncated to whole pixels, so the overflow is cropped
        // equally on both sides.
        matrix.setScale(maxRatio * ratioViewWidth, maxRatio * ratioViewHeight, (int)(viewWidth / 2.0f), (int)(viewHeight / 2.0f));
        textureview.setTransform(matrix);
    }

    private int getDimensionPixels(int id) {
        return (int)mContext.getResources().getDimension(id);
    }
}
