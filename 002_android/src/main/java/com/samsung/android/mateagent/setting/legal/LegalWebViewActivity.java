/*
 * Shows a legal document in a WebView, with an optional header for the policy title, its posted
 * date and a button to open earlier versions. onCreate reads the URL, title, date, policy history
 * and accessory data from the launching intent. It then sets up the WebView and its client,
 * registers with MediatorHub and a download-complete receiver, and either restores the saved
 * WebView state or loads the URL. Downloads, picks from PrivatePolicyListActivity and
 * page-finished callbacks all lead back to the same WebView. onDestroy undoes both registrations,
 * and stateChanged closes the screen when the matching accessory reports a change.
 */
package com.samsung.android.mateagent.setting.legal;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.internal.WebViewFeatureInternal;

import com.google.common.base.Strings;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.PermissionUtil;
import com.samsung.android.mateagent.common.util.WindowUtil;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.TaskMediator;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetTnPHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as the MediatorHub listener and, when a policy history is present, as the web client's
 * page-finished listener.
 */
public class LegalWebViewActivity extends AppCompatActivity implements TaskMediator, LegalWebViewClient.OnPageFinishedListener {

    /**
     * Bundle keys for the shown date text and the current URL; they are saved alongside the
     * WebView's own state.
     */
    private final String restoreDateKey = "RESTORE_KEY_PRIVACY_POLICY_DATE";

    private final String restoreUrlKey = "RESTORE_KEY_PRIVACY_POLICY_URL";

    /**
     * Request code for the policy list; onActivityResult acts only on this value.
     */
    private final int policyRequestCode = 100;

    /**
     * Accessory this screen belongs to; it stays null when the intent has no accessory bundle, and
     * then stateChanged ignores every update.
     */
    private AccessoryData mAccessoryData;

    private WebView mWebView;

    private TextView titleView;

    private TextView policyDateView;

    private Logger mLogUtil = new Logger();

    private BroadcastReceiver downloadReceiver;

    /**
     * Policy version history from the intent; a non-null value turns on the header and the date
     * lookup when a page finishes.
     */
    private RepoGetTnPHistory policyHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("LegalWebViewActivity", "onCreate()");

        Intent intent = getIntent();
        if (intent == null) {
            Logger.error("LegalWebViewActivity", "Cannot load legal page because intent is null");
            finish();
            return;
        }

        setContentView(R.layout.layout_setting_legal_webview);
        WindowUtil.enableCutoutMode(getWindow());
        // When the landscape extra is true, orientation is fixed to portrait, and an
        // IllegalStateException from the request is ignored so the screen still opens.
        if (intent.getBooleanExtra("landscape", false)) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (IllegalStateException e) {
            }
        }

        final LinearLayout header = findViewById(R.id.legal_header);
        titleView = findViewById(R.id.legal_web_view_title);
        policyDateView = findViewById(R.id.legal_web_view_date);
        final Button policyBtn = findViewById(R.id.legal_web_view_previous_version_button);

        policyHistory = getIntent().getParcelableExtra("tnp_history");
        String policyTitle = getIntent().getStringExtra("title");
        // Without a history, the whole header is hidden, including the title, date and version
        // button.
        if (policyHistory != null) {
            titleView.setText(policyTitle);
            updatePolicyDate();
            policyBtn.setOnClickListener(view -> {
                openPolicyList(view);
            });
        } else {
            header.setVisibility(View.GONE);
        }

        mWebView = findViewById(R.id.legal_web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFontSize(11);

        // Picks one of the two force-dark settings from the current night mode, mirroring
        // onConfigurationChanged, and sets a matching background color.
        if (WebViewFeatureInternal.isSupported("FORCE_DARK")) {
            if (isNightModeActive()) {
                WebSettingsCompat.setForceDark(mWebView.getSettings(), 2);
            } else {
                WebSettingsCompat.setForceDark(mWebView.getSettings(), 0);
            }

            mWebView.setBackgroundColor(getColor(R.color.legal_web_view_web_view_background_color));
        }

        // Exposes a JavaScriptInterface to page scripts under the name Android.
        mWebView.addJavascriptInterface(new JavaScriptInterface(getBaseContext(), new Logger()), "Android");
        LegalWebViewClient webViewClient = new LegalWebViewClient(this);
        // Page-finished callbacks are connected only when there is a history to match URLs
        // against.
        if (policyHistory != null) {
            webViewClient.pageFinishedListener = this;
        }
        mWebView.setWebViewClient(webViewClient);
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            startDownload(url, userAgent, contentDisposition, mimeType, contentLength);
        });

        Bundle accessoryBundle = intent.getBundleExtra("accessoryDataBundle");
        if (accessoryBundle != null) {
            // The class loader has to be set before reading the parcelable so that AccessoryData
            // can be unmarshalled from the bundle.
            accessoryBundle.setClassLoader(AccessoryData.class.getClassLoader());
            mAccessoryData = accessoryBundle.getParcelable("accessoryData");
        } else {
            Logger.info("LegalWebViewActivity", "Intent has not Accessory data info");
        }

        // Lets stateChanged receive accessory updates; onDestroy removes the registration.
        MediatorHub.InstanceHolder.getInstance().register(this);

        downloadReceiver = new LegalDownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, intentFilter);

        if (savedInstanceState != null) {
            Logger.info("LegalWebViewActivity", "Restore activity data");
            policyDateView.setText(savedInstanceState.getString(restoreDateKey, ""));
            // restoreState returns null when the bundle has no WebView state, and the code then
            // falls back to a fresh load of the intent URL.
            WebBackForwardList backForwardList = mWebView.restoreState(savedInstanceState);

            if (backForwardList != null) {
                String restoreUrl = savedInstanceState.getString(restoreUrlKey, "");
                if (!Strings.isNullOrEmpty(restoreUrl)) {
                    if (!backForwardList.getItemAtIndex(backForwardList.getSize() - 1).getUrl().equalsIgnoreCase(restoreUrl)) { // reload only if the last history entry is not the saved url
                        mWebView.loadUrl(restoreUrl); // last url
                    }
                }
            } else {
                String url = intent.getStringExtra("url");
                // Pages whose URL does not contain the policy host open without a transition
                // animation.
                if (url.contains("policy-docs.example") == false) {
                    overridePendingTransition(0, 0);
                }
                loadUrl(url);
            }
        } else {
            Logger.info("LegalWebViewActivity", "Activity is first loaded.");
            String url = intent.getStringExtra("url");
            if (url.contains("policy-docs.example") == false) {
                overridePendingTransition(0, 0);
            }
            loadUrl(url);
        }
    }

    /**
     * Reuses the existing WebView for the URL in the new intent; unlike onCreate, the title, date,
     * history and accessory extras are not read again.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("LegalWebViewActivity", "onNewIntent()");
        String url = intent.getStringExtra("url");
        if (url.contains("policy-docs.example") == false) {
            overridePendingTransition(0, 0);
        }
        mWebView.clearHistory();
        loadUrl(url);
    }

    private void openPolicyList(View view) {
        final Intent intent = new Intent();
        intent.setClass(getBaseContext(), PrivatePolicyListActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an open list activity instead of stacking
        // another one; the chosen URL comes back through onActivityResult.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tnp_history", policyHistory);
        startActivityForResult(intent, policyRequestCode);
    }

    private void updatePolicyDate() {
        if (policyDateView == null) {
            Logger.warn("LegalWebViewActivity", "Cannot access Policy posted date text view");
            return;
        }

        // Parses the intent's date extra as year-month-day. A missing extra makes parse throw
        // NullPointerException, which is caught like a parse failure and leaves the date text
        // unchanged.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(getIntent().getStringExtra("date"));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (date == null) {
            Logger.warn("LegalWebViewActivity", "Policy posted date is not available");
            return;
        }
        // The locale reorders the month, day and year skeleton into its usual order before
        // formatting.
        String bestDateTimePattern =
                DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMM dd yyyy");
        CharSequence formatedDate = DateFormat.format(bestDateTimePattern, date);
        policyDateView.setText(formatedDate);
    }

    private void startDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        // Without storage permission, the request is shown and this download is abandoned; the
        // page has to trigger it again.
        if (PermissionUtil.hasPermissions(this, permissions) == false) {
            ActivityCompat.requestPermissions(this, permissions, 1);
            return;
        }

        // DownloadManager only accepts http and https URIs, so a blob URL is handled by running a
        // script built by JavaScriptInterface inside the WebView.
        if (url.startsWith("blob:")) {
            String blobUrl = JavaScriptInterface.buildBlobDownloadScript(url);
            mWebView.loadUrl(blobUrl);
        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            String filename = URLUtil.guessFileName(url, null, mimeType);
            Logger.info("LegalWebViewActivity", "fileName : " + filename);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

            DownloadManager wManager =
                    (DownloadManager)getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            if (wManager != null) {
                wManager.enqueue(request);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.info("LegalWebViewActivity", "onActivityResult() requestCode : " + requestCode + ", resultCode : " + resultCode);
        switch (requestCode) {
            case policyRequestCode:
                if (resultCode == RESULT_OK) {
                    // Expects the list activity to return the chosen version's URL in the url
                    // extra; a null or empty value ends up loading about:blank.
                    loadUrl(data.getStringExtra("url"));
                } else {
                    Logger.info("LegalWebViewActivity", "resultCode is NOT RESULT_OK");
                }
                break;
            default:
                Logger.warn("LegalWebViewActivity", "Unknown request code : " + requestCode);
                break;
        }
    }

    /**
     * A null or empty URL shows a blank page rather than passing nothing to loadUrl.
     */
    private void loadUrl(String url) {
        if (!Strings.isNullOrEmpty(url)) {
            mWebView.loadUrl(url);
        } else {
            mWebView.loadUrl("about:blank");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and leaves the activity only when there
        // is nothing left to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen directly, without stepping through the
        // WebView's history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info("LegalWebViewActivity", "onSaveInstanceState()");
        // Saved so that onCreate can restore the date actually shown, which onPolicyPageFinished
        // may have changed from the intent's date.
        outState.putString(restoreDateKey, policyDateView.getText().toString());
        outState.putString(restoreUrlKey, mWebView.getUrl());
        mWebView.saveState(outState);
    }

    @Override
    public void onDestroy() {
        Logger.info("LegalWebViewActivity", "onDestroy()");

        // IllegalArgumentException, which unregisterReceiver throws for a receiver that is not
        // registered, is ignored.
        try {
            unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException e) {
        }
        MediatorHub.InstanceHolder.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void stateChanged(Object dataSet) {

        // Updates are ignored until accessory data is known; the service id and serial number must
        // both match this screen's accessory, with serials compared without regard to case.
        if (dataSet == null || mAccessoryData == null) {
            return;
        }

        AccessoryData data = (AccessoryData)dataSet;
        if (AccessoryData.InternalState.getServiceId(mAccessoryData.internalState) != AccessoryData.InternalState.getServiceId(data.internalState) ||
                AccessoryData.InternalState.getSerialNumber(mAccessoryData.internalState).equalsIgnoreCase(AccessoryData.InternalState.getSerialNumber(data.internalState)) == false) {
            return;
        }

        // Copies the new connected flag into the local accessory data, then closes the screen on
        // any matching update, whether connected or not.
        AccessoryData.AccessoryDataBuilder.setConnectedState(mAccessoryData, AccessoryData.InternalState.isConnected(data.internalState));

        finish();
    }

    @Override
    public boolean isLocked(Object dataSet) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mWebView != null) {

            // This path uses the platform force-dark API from Android Q and reloads the page;
            // recreate then rebuilds the activity through onSaveInstanceState and onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (isNightModeActive()) {
                    mWebView.getSettings().setForceDark(WebSettings.FORCE_DARK_ON);
                } else {
                    mWebView.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
                }

                mWebView.setBackgroundColor(getColor(R.color.legal_web_view_web_view_background_color));
            }

            mWebView.reload();
        }

        recreate();
    }

    /**
     * Uses the same parsing as updatePolicyDate, but returns the input unchanged when it cannot be
     * parsed, and the text "null" for null input.
     */
    private static String formatDate(String input) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(input);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return String.valueOf(input);
        }

        String bestDateTimePattern =
                DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMM dd yyyy");
        CharSequence formatedDate = DateFormat.format(bestDateTimePattern, date);
        return formatedDate.toString();
    }

    @Override
    public final void onPolicyPageFinished(String url) {
        Logger.info("LegalWebViewActivity", "onPageFinished() : " + url);
        if (policyHistory == null) {
            Logger.info("LegalWebViewActivity", "This page is not PP page");
            return;
        }

        // Checks each privacy policy version in turn. When the loaded URL matches that version's
        // URL without regard to case, the header switches to the privacy policy title and that
        // version's date. With no match, the header keeps its current text.
        for (int i = 0; i < policyHistory.getPP().length; i++) {
            if (url.equalsIgnoreCase(EnfUrl.getPrivatePolicyUrlFor(this, policyHistory.getPP()[i].version))) {
                titleView.setText(getString(R.string.privacy_policy));
                policyDateView.setText(formatDate(policyHistory.getPP()[i].date));
                return;
            }
        }
    }

    private boolean isNightModeActive() {
        // Masks the night bits out of uiMode so that other mode flags do not affect the
        // comparison.
        final int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
