/*
 * Short-lived activity that acts on a request code read from its launch intent. Code 100 registers
 * the user-present receiver, sets up a transparent full-screen window over the keyguard and asks
 * for keyguard dismissal, finishing once that request resolves. Code 5 brings the package named in
 * the intent to the front and finishes at once.
 */
package com.samsung.android.mateagent.lockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.core.content.ContextCompat;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.mateagent.common.util.AppPackageUtils;
import com.samsung.android.mateagent.common.util.WindowUtil;
import com.samsung.android.mateagent.util.context.AppContextHolder;

public class LaunchDummyActivity extends Activity {
    /**
     * Request code from the launch intent; -1 when the extra is absent.
     */
    private int pendingType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger2.logDebug("LaunchDummyView", "onCreate");
        super.onCreate(savedInstanceState);

        // Any value other than 100 or 5, including -1, returns without calling finish, so the
        // activity stays open.
        pendingType = getIntent().getIntExtra("pendingIntentType", -1);
        if (pendingType == -1) {
            return;
        }

        // Registers the user-present receiver, then shows a secure, transparent, screen-on window
        // over the keyguard. It then requests the keyguard dismissal, whose outcome finishes the
        // activity.
        if (pendingType == 100) {
            Logger2.logVerbose("LaunchDummyView", "ACTION_TYPE_AUTO_LAUNCH is executed");
            LockScreenStarter.registerUserPresentReceiver2();

            Window window = getWindow();
            window.addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(LayoutParams.FLAG_SECURE);
            window.clearFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(LayoutParams.FLAG_LAYOUT_INSET_DECOR);
            window.addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(LayoutParams.FLAG_TURN_SCREEN_ON);
            // Hides the navigation bar again every time system UI visibility changes, for example
            // after a swipe brings the bars back.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(__ -> hideNavigationBar());
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));

            hideNavigationBar();
            WindowUtil.enableCutoutMode(window);

            requestKeyguardDismissal();
            return;
        }

        if (pendingType == 5) {
            Logger2.logVerbose("LaunchDummyView", "ACTION_TYPE_TASK_TO_FRONT is executed");

            String packageName = getIntent().getStringExtra("pkgName");
            // Uses the application context from the holder, since this activity finishes on the
            // next line.
            AppPackageUtils.bringAppToFront(AppContextHolder.getContext(), packageName);
            finish();
        }
    }

    /**
     * Adds immersive, full-screen-layout and hide-navigation flags to the current visibility, then
     * applies a second pass that adds three more raw bits.
     */
    private void hideNavigationBar() {
        int flag = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flag);
        // hidden status bar flags: disable home, back and recents
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | 0x200000 | 0x400000 | 0x1000000);
        Logger2.logVerbose("LaunchDummyView", "hideNavigationBar [flags] " + flag);
    }


    @Override
    protected void onDestroy() {
        Logger2.logDebug("LaunchDummyView", "onDestroy");
        super.onDestroy();
    }

    /**
     * Acts only for code 100. From Android O it hands dismissal to KeyguardManager, and each
     * callback (error, success or cancel) finishes the activity; if no KeyguardManager is
     * returned, nothing here finishes it.
     */
    private void requestKeyguardDismissal() {
        if (pendingType == 100) {
            Logger2.logVerbose("LaunchDummyView", "requestDismissKeyguard()");
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger2.logVerbose("LaunchDummyView", "SGFrequestDismissKeyguard");
                if (keyguardManager != null) {
                    keyguardManager.requestDismissKeyguard(this,
                            new KeyguardManager.KeyguardDismissCallback() {
                                @Override
                                public final void onDismissError() {
                                    super.onDismissError();
                                    Logger2.logVerbose("LaunchDummyView", "SGFrequestDismissKeyguard onDismissError");
                                    finish();
                                }

                                @Override
                                public final void onDismissSucceeded() {
                                    super.onDismissSucceeded();
                                    Logger2.logVerbose("LaunchDummyView", "SGFrequestDismissKeyguard onDismissSucceeded");
                                    finish();
                                }

                                @Override
                                public final void onDismissCancelled() {
                                    super.onDismissCancelled();
                                    Logger2.logVerbose("LaunchDummyView", "SGFrequestDismissKeyguard onDismissCancelled");
                                    finish();
                                }
                            });
                }
            } else {
                Logger2.logVerbose("LaunchDummyView", "SGFrequestDismissKeyguard under O OS");
                // Before O, dismissal relies on FLAG_DISMISS_KEYGUARD, and the activity finishes
                // after 200 ms without waiting for any outcome.
                getWindow().addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);
                getWindow().clearFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                Handler handler = new Handler();
                handler.postDelayed(this::finish, 200);
            }
        }
    }
}
