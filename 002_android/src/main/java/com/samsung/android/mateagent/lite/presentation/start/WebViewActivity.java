/*
 * Shows a single web page in a full activity with its own back button and progress bar. onCreate
 * reads the URL and service name from the intent extras and wires a StartWebViewClient and a
 * LiteChromeClient that share one WebViewData. It also registers with LiteDetachNotifier so that a
 * detach event finishes the activity. Lifecycle calls are forwarded to the web view and chrome
 * client, and a granted permission request starts a download through the web view client.
 */
package com.samsung.android.mateagent.lite.presentation.start;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.PermissionUtil;
import com.samsung.android.mateagent.lite.LiteDetachNotifier;
import com.samsung.android.mateagent.lite.LiteUxManager;
import com.samsung.android.mateagent.lite.domain.model.WebViewData;
import com.samsung.android.mateagent.lite.presentation.BaseActivity2;
import com.samsung.android.mateagent.util.handler.EventReceiver;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class WebViewActivity extends BaseActivity2 {
    private static final String TAG = "lite_WebViewActivity";

    private WebView mWebView;

    private StartWebViewClient mWebViewCustomClient;
    private LiteChromeClient mChromeClient;

    private String mUrl;
    private String mServiceName;

    private ProgressBar mProgressBar;

    private LiteDetachNotifier startPresenter;
    /**
     * Kept in a field so the same instance is passed to register2 and unregister2.
     */
    private final Consumer<Integer> closeCallback = code -> onDetached(code);

    /**
     * Stops a second settings dialog from stacking while one is open; it is cleared when that
     * dialog is dismissed.
     */
    private boolean mCustomPermissionDialogShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lite_web_view);

        final EventReceiver eventReceiver = LiteUxManager.getInstance();
        eventReceiver.onEvent(this);

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        Logger.verbose(TAG, "onCreate()");

        // Without extras the activity ends before anything is wired, leaving mWebView and
        // mChromeClient null, which onResume, onPause and onDestroy check for.
        if (getIntent().getExtras() == null) {
            finishAndRemoveTask();
            return;
        }

        this.startPresenter = LiteDetachNotifier.getInstance(eventReceiver);
        startPresenter.register2(closeCallback);

        mWebView = findViewById(R.id.web_view);
        mProgressBar = findViewById(R.id.web_progressbar);

        mUrl = intent.getStringExtra("web_url");
        mServiceName = intent.getStringExtra("web_service_name");

        ImageButton backButton = findViewById(R.id.web_back_button);
        backButton.setOnClickListener(this::onBackClicked);

        Logger.verbose(TAG, "startWebView() %s", mUrl);

        // One WebViewData carries the progress bar to both clients.
        WebViewData webViewData = new WebViewData(mProgressBar, mServiceName, WebViewData.Type.WebViewActivity,
                WebViewActivity.class);
        mWebViewCustomClient = new StartWebViewClient(getApplicationContext(), this, webViewData);
        mWebView.setWebViewClient(mWebViewCustomClient);
        mWebView.setHorizontalScrollBarEnabled(false);

        mChromeClient = new LiteChromeClient(this, webViewData);
        mWebView.setWebChromeClient(mChromeClient);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // To load web content using zoom-out
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // The cache is bypassed on load and also cleared in onDestroy.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mWebView.setOnTouchListener(this::onWebViewTouch);
        mWebView.loadUrl(mUrl);
    }

    private void onBackClicked(final View view) {
        // Calls the base back handling directly, so the toolbar button leaves the page without
        // walking the web history.
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.verbose(TAG, "onResume()");

        // Lets the chrome client reapply its full-screen orientation if a custom view is still
        // shown.
        if (mChromeClient != null) {
            mChromeClient.onResume();
        }

        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.verbose(TAG, "onPause()");

        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mWebView != null) {
            // History and cache are cleared before destroy, which must come last since the view
            // cannot be used after it.
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.destroy();
        }

        Logger.verbose(TAG, "onDestroy");
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history only after leaving the starting page. If the original URL
        // still equals mUrl, ignoring case, or there is nothing to go back to, the activity
        // handles back itself, and it also does so when there is no original URL yet.
        if (mWebView.getOriginalUrl() == null) {
            super.onBackPressed();
        } else {
            if (!(mWebView.getOriginalUrl().equalsIgnoreCase(mUrl))) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Returning false leaves the touch to the WebView; the client is only told that the user
     * touched the page.
     */
    private boolean onWebViewTouch(final View v, final MotionEvent event) {
        if (mWebViewCustomClient != null) {
            mWebViewCustomClient.markUserTouched();
        }
        return false;
    }

    private void onDetached(final int resultCode) {
        Logger.verbose(TAG, "onDetached() %d", resultCode);
        Logger.verbose(TAG, "close()");
        startPresenter.unregister2(closeCallback, false);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // Counts as granted only when results are non-empty and none is denied; an empty
            // array, as on an interrupted request, means not granted.
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }

            if (granted) {
                // Only a full grant starts the download through the web view client.
                mWebViewCustomClient.startDownload(null);
            }

            final List<String> notGrantedPermissionList = new ArrayList<>();
            // Collects permissions that were denied and for which the system no longer suggests a
            // rationale, as after a permanent denial; the loop stops at the shorter array.
            for (int i = 0; (i < permissions.length) && (i < grantResults.length); i++) {
                if ((grantResults[i] != PackageManager.PERMISSION_GRANTED) && !shouldShowRequestPermissionRationale(permissions[i])) {
                    notGrantedPermissionList.add(permissions[i]);
                }
            }
            if ((notGrantedPermissionList.size() > 0) && !mCustomPermissionDialogShowing) {
                PermissionUtil.showPermissionSettingsDialog(this, notGrantedPermissionList, this::onPermissionDialogDismissed);
                mCustomPermissionDialogShowing = true;
            }
        }
    }

    private void onPermissionDialogDismissed(DialogInterface dialog) {
        mCustomPermissionDialogShowing = false;
    }
}
