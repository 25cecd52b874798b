/*
 * Static view helpers: two react to a splash state by underlining a text view or tearing down a
 * web view, and one sets a scroll view's height from a float.
 */
package com.samsung.android.mateagent.setup.wizard.bindings;

import android.graphics.Paint;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.android.mateagent.setup.wizard.splash.Splash;

public class BindingAdapters {

    public static void applyStrikeFlag(TextView textView, Splash.SplashState splashState) {
        if (splashState == Splash.SplashState.SW_UPDATE_NOT_AVAILABLE) {
            // OR-ing keeps the existing paint flags, and any other state leaves the flags
            // untouched rather than clearing the underline.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    public static void setScrollHeight(ScrollView view, float value) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The cast truncates, so 120.7 becomes 120 pixels.
        params.height = (int) value;
        view.setLayoutParams(params);
    }

    public static void releaseWebView(WebView webView, Splash.SplashState splashState) {
        if (splashState == Splash.SplashState.MOVE) {
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
