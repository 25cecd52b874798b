/*
 * Handles WebView browser-chrome events for a lite screen: JavaScript alert and confirm dialogs,
 * load progress, and full-screen custom views such as video. A custom view is wrapped in a
 * touch-absorbing container added to the activity's decor view. The window flags, system UI
 * visibility and requested orientation are saved and switched while it shows, then restored when
 * it is hidden. The host activity forwards onResume so the orientation is reapplied.
 */
package com.samsung.android.mateagent.lite.presentation.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.samsung.android.mateagent.lite.domain.model.WebViewData;
import com.samsung.android.matecommon.library.util.Logger2;

public final class LiteChromeClient extends WebChromeClient {
    private Activity activity;
    private ProgressBar mProgressBar;

    private FrameLayout customViewContainer;
    private CustomViewCallback customViewCallback;
    /**
     * Non-null exactly while a custom view is shown; it guards against a second show and against a
     * hide when nothing is shown.
     */
    private View customView;
    private int originalOrientation;
    /**
     * Window flags captured when full screen turns on and written back whole when it turns off.
     */
    private int originalWindowFlags;
    private WebViewData webViewData;

    public LiteChromeClient(Activity act, WebViewData viewData) {
        activity = act;
        webViewData = viewData;
        mProgressBar = webViewData.getProgressBar();
    }

    public final boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
        Logger2.logVerbose("FullScreenChromeClient", "onJsAlert()");

        // Returning true means this client owns the dialog, so the page waits until jsResult is
        // resolved; the dialog is not cancelable, so its button, which confirms, is the only way
        // out.
        new AlertDialog.Builder(activity)
                .setTitle("Alert").setMessage(message).setPositiveButton(17039370, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                jsResult.confirm();
            }
        }).setCancelable(false).create().show();

        return true;
    }

    public final boolean onJsConfirm(WebView view, String url, String message, final JsResult jsResult) {
        Logger2.logVerbose("FullScreenChromeClient", "onJsConfirm()");

        // The positive button resolves the page's confirm() as true through confirm and the
        // negative one as false through cancel; back and outside touches cannot dismiss it.
        new AlertDialog.Builder(activity).setTitle("Content").setMessage(message).setPositiveButton(17039370, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                jsResult.confirm();
            }
        }).setNegativeButton(17039360, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                jsResult.cancel();
            }
        }).setCancelable(false).create().show();

        return true;
    }

    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mProgressBar != null) {
            mProgressBar.setProgress(newProgress);

            // The bar is only hidden at 100 and never shown again here, so a later load does not
            // bring it back.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view at a time: a second request is hidden at once through its own
        // callback and ignored.
        if (this.customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        this.originalOrientation = activity.getRequestedOrientation();
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        customViewContainer = new FullScreenContainer(activity);
        customViewContainer.addView(view, FULLSCREEN_LAYOUT_PARAMS);
        decor.addView(customViewContainer, FULLSCREEN_LAYOUT_PARAMS);

        // customView must be set before setFullscreen, which reads it to apply the immersive
        // system UI flags to the view.
        this.customView = view;
        setFullscreen(true);
        this.customViewCallback = callback;
        // The orientation switch is skipped only when the device is locked on API level O;
        // elsewhere it always applies.
        if (!isDeviceLockedForOrientation()) {
            activity.setRequestedOrientation(0);
        }
        super.onShowCustomView(view, callback);
    }

    public final void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        this.onShowCustomView(view, callback);
    }

    public final void onHideCustomView() {
        if (this.customView == null) {
        } else {
            // Full screen is turned off before customView is cleared so setFullscreen can still
            // reset the view's system UI; onCustomViewHidden then tells the WebView the view is
            // gone.
            this.setFullscreen(false);
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.removeView(this.customViewContainer);
            this.customViewContainer = null;
            this.customView = null;
            this.customViewCallback.onCustomViewHidden();
            if (!isDeviceLockedForOrientation()) {
                activity.setRequestedOrientation(originalOrientation);
            }
        }
    }

    private void setFullscreen(boolean enabled) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (enabled) {
            this.originalWindowFlags = winParams.flags;
            winParams.flags |= 1024;
            if (this.customView != null) {
                int uiOptions = this.customView.getSystemUiVisibility();
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                this.customView.setSystemUiVisibility(uiOptions);
            }
        } else {
            winParams.flags = this.originalWindowFlags;
            if (this.customView != null) {
                this.customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        window.setAttributes(winParams);
    }

    private boolean isDeviceLockedForOrientation() {
        KeyguardManager k = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // True only when the keyguard or the device is locked and the platform is exactly API
        // level O; on any other level orientation requests always go ahead.
        return (k.isKeyguardLocked() || k.isDeviceLocked()) && Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
    }


    /**
     * Reapplies the full-screen orientation after the activity resumes while a custom view is
     * still showing.
     */
    public final void onResume() {
        if (customView != null && !isDeviceLockedForOrientation()) {
            activity.setRequestedOrientation(0);
        }
    }

    private static final FrameLayout.LayoutParams FULLSCREEN_LAYOUT_PARAMS = new FrameLayout.LayoutParams(-1, -1);

    static class FullScreenContainer extends FrameLayout {
        public FullScreenContainer(Context context) {
            super(context);
            // Consumes every touch so events never fall through to the page beneath the
            // full-screen container.
            this.setBackgroundColor(ContextCompat.getColor(context, 17170444));
        }

        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
