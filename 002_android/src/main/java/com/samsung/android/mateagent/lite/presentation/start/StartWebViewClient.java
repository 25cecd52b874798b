/*
 * Handles navigation for an embedded web view. When a page starts, it shows the progress bar and
 * turns store detail links into an app launch or a store page. Link loads the user triggers are
 * checked for network access, then downloaded, opened in a new activity, passed to the system as
 * intent URLs, or loaded in the same view after normalizeUrl. The userTouched flag, set by
 * markUserTouched and cleared once a navigation passes the network check, decides whether
 * shouldOverrideUrlLoading steps in at all. Downloads go through DownloadManager after a storage
 * permission check, and any SSL error cancels the load.
 */
package com.samsung.android.mateagent.lite.presentation.start;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.auth.EnfRequestOption;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.common.util.PermissionUtil;
import com.samsung.android.mateagent.lite.DialogHost;
import com.samsung.android.mateagent.lite.domain.model.WebViewData;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.PackageUtil;

import java.util.HashMap;
import java.util.Map;

public final class StartWebViewClient extends WebViewClient {

    private Context mContext;
    private Activity activity;
    private DialogHost dialog;
    private WebViewData webViewData;
    /**
     * While this is false, every navigation is left to the web view itself.
     */
    private boolean userTouched = false;
    /**
     * Holds the last URL given to startDownload, so a later call with null downloads that URL
     * again.
     */
    private String downloadUrl;

    public StartWebViewClient(Context context, Activity activity, WebViewData webViewData) {
        this.mContext = context;
        this.activity = activity;
        this.webViewData = webViewData;
    }

    /**
     * Splits on '?', then '&', then '='. For example, "...details?id=a.b&hl=en" gives {id=a.b,
     * hl=en}. Only the text between the first and second '?' is read. A URL without '?' yields an
     * empty map, and a repeated key keeps its last value.
     */
    private static Map<String, String> parseQueryParams(String url) {
        Map<String, String> querys = new HashMap<>();
        String[] str = url.split("\\?");

        if (str.length > 1) {
            for (String query : str[1].split("&")) {
                querys.put(query.split("=")[0], query.split("=")[1]);
            }
        }

        return querys;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.debug("WebViewCustomClient", "onPageStarted " + url);
        // The progress bar is optional; a null bar is skipped.
        ProgressBar progressBar = webViewData.getProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The view steps back from a store detail link when it can. The id from the query then
        // opens the installed app, or the store page when the app is not installed.
        if(url.contains("https://play.google.com/store/apps/details?id="))
        {
            if(view.canGoBack()) {
                view.goBack();
            }
            Map<String,String> params = parseQueryParams(url);
            String packageName =  params.get("id");
            Logger.debug("WebViewCustomClient", "packageName " + packageName);
            if (PackageUtil.isPackageInstalled(mContext, packageName)) {
                Intent appIntent = new Intent();
                try
                {
                    appIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                    // A package with no launcher activity is treated as not found, and nothing opens.
                    if (appIntent == null)
                        throw new PackageManager.NameNotFoundException();
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    mContext.startActivity(appIntent);
                }catch(Exception e)
                {
                    // Any launch failure, including the case of no launcher activity, is only
                    // printed.
                    e.printStackTrace();
                }
            }
            else
            {
                // The https store link is tried first, and the market scheme is used when no
                // activity handles https.
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ packageName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                catch(ActivityNotFoundException e)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id="+ packageName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }

            }
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.debug("WebViewCustomClient", "onPageFinished " + url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        // Returning false lets the web view load the URL itself.
        if (!userTouched) {
            return false;
        }

        // With no network, or Wi-Fi-only set and no Wi-Fi, dialog 12 is shown from a dialog host
        // that is created once and reused. Returning false leaves the load to the web view and
        // keeps userTouched set.
        if (!ConnectivityUtil.isNetworkConnected(mContext)
                || (SettingPreferenceUtil.isWifiOnly() && !ConnectivityUtil.isWifiConnected(mContext))) {
            Logger.warn("WebViewCustomClient", "shouldOverrideUrlLoading() network error");
            if (dialog == null) {
                dialog = new DialogHost(activity);
            }
            dialog.showDialog(12);
            return false;
        }
        // when user touch 'link' or 'download link', return true
        userTouched = false;

        // The flag has just been cleared, so each markUserTouched arms only one interception. Both
        // downloads and loads use the normalized URL.
        String url = normalizeUrl(request.getUrl().toString());

        // The extension is the text after the last '.' of the guessed file name. For example,
        // ".../files/report.pdf" gives "report.pdf" and then "pdf". Matching is exact and
        // case-sensitive, so "PDF" is not treated as a download.
        String[] arr = URLUtil.guessFileName(url, null, null).split("\\.");
        String fileExtension = arr[arr.length - 1];
        String[] availableExtension = {"jpeg", "jpg", "png", "bmp", "gif", "ppt", "pptx", "doc", "docx",
                "xls", "xlsx", "hwp", "pdf", "txt", "vcf", "snb", "vcs", "webp"};
        // download case
        boolean isExtensionFound = false;
        for (String ext : availableExtension) {
            if (ext.equals(fileExtension)) {
                isExtensionFound = true;
                break;
            }
        }

        // A listed extension always downloads, whatever the web view type.
        if (isExtensionFound) {
            startDownload(url);
            return true;
        }

        // default load case
        switch (webViewData.getType()) {
            // With a user gesture, intent URLs go to openIntentUrl and all other URLs open a new
            // activity of the next class with the URL and the service name. Without a gesture,
            // control falls through to loadUrl below.
            case Page:
                if (request.hasGesture()) {
                    if (url.contains("intent://")) {
                        openIntentUrl(url);
                        return true;
                    }
                    Intent newWebViewActivityIntent = new Intent(mContext,
                        webViewData.getNextClass());
                    newWebViewActivityIntent.addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | // 0x20000000
                            Intent.FLAG_ACTIVITY_NEW_TASK);  // 0x10000000
                    newWebViewActivityIntent.putExtra("web_url", url);
                    newWebViewActivityIntent.putExtra("web_service_name", webViewData.getServiceName());
                    mContext.startActivity(newWebViewActivityIntent);
                    return true;
                }
                break;
            // Only intent URLs are diverted here; everything else loads in this view.
            case WebViewActivity:
                if (url.contains("intent://")) {
                    openIntentUrl(url);
                    return true;
                }
                break;
            default:
                // Any other type drops the navigation: it returns true and loads nothing.
                return true;
        }
        // move to url
        view.loadUrl(url);
        // Returning true stops the web view from also loading the original URL that was not
        // normalized.
        return true;
    }

    private void openIntentUrl(String url) {
        try {
            // Any failure to parse or launch, such as a malformed intent URL, reaches the outer
            // catch and is only printed.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // a web page must not target an explicit component
            intent.setComponent(null);
            // The selector is cleared as well, so it cannot route the intent to another component.
            intent.setSelector(null);
            if (PackageUtil.isPackageInstalled(mContext, intent.getPackage())) {
                // setFlags replaces whatever flags the URL carried.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return;
            }
            // If the package is not installed, its store page opens, with the market scheme as the
            // fallback.
            try {
                Intent cintent = new Intent(Intent.ACTION_VIEW);
                cintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + intent.getPackage()));
                cintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(cintent);
            } catch (ActivityNotFoundException e) {
                Intent market_intent = new Intent(Intent.ACTION_VIEW);
                market_intent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                market_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(market_intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: null or empty input gives an empty string. Only URLs on the two event
     * hosts are changed.
     */
    public static String normalizeUrl(String url)
    {
        Logger.debug("WebViewCustomClient", "parse start: %s", url);

        if (url == null || url.isEmpty()) {
            return "";
        }

        if (url.startsWith("https://stg-event.promo.example/")
                || url.startsWith("https://event.promo.example/"))
        {
            String eventPath = url.replace("https://stg-event.promo.example/", "")
                    .replace("https://event.promo.example/", "");
            // The host prefix is stripped first, so paths[1] is the second path segment. For
            // example, "abc/event/42" splits into abc, event and 42, and qualifies.
            String[] paths = eventPath.split("/");
            if (paths.length >= 2 && paths[1].equals("event"))
            {
                // fill uid if required.
                String serial = ((EnfRequestOption) EnfRequestOption.getInstance())
                        .getFullDeviceSerialNum();
                String uid = "?uid=" + serial;
                boolean containUid = url.contains(uid);
                boolean containSerial = eventPath.contains(serial);
                // The uid is appended only when the path lacks the serial and the URL lacks
                // "?uid=" followed by it. For serial S, ".../abc/event/42" becomes
                // ".../abc/event/42?uid=S".
                if (!containSerial)
                {
                    url = url + (!containUid ? uid : "");
                }
            }
        }

        Logger.debug("WebViewCustomClient", "parse end: %s", url);
        return url;
    }

    final void startDownload(String url) {
        if (url == null) {
            // A null argument reuses the remembered URL. The chosen URL is stored again before the
            // permission check, so a call that lacked permission can be repeated with null.
            url = downloadUrl;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        downloadUrl = url;
        // Without the permission, a request is raised and nothing downloads on this call.
        if (checkStoragePermission()) {
            try {
                Logger.debug("WebViewCustomClient", "download url : " + url);
                // A one-shot receiver that unregisters itself on the first DOWNLOAD_COMPLETE
                // broadcast it receives.
                mContext.registerReceiver(new StartReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        super.onReceive(c, intent);
                        mContext.unregisterReceiver(this);
                    }
                }, filter);

                // DownloadManager.Request throws IllegalArgumentException for URLs that are not
                // HTTP or HTTPS, and the catch below turns that into an invalid-URL toast.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                Toast.makeText(mContext, R.string.noti_download_install_title, Toast.LENGTH_SHORT).show();
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                String fileName = URLUtil.guessFileName(url, null, null);
                Logger.debug("WebViewCustomClient", "fileName : " + fileName);
                String fileExtension = fileName.substring(fileName.lastIndexOf('.') + 1);

                String mimeType = null;
                // Only URLs containing an image extension get a MIME type, built from the file
                // extension: "photo.jpg" gives "image/jpg". Any other file gets null.
                if (url.contains(".png") || url.contains(".jpg") || url.contains(".jpeg") || url.contains(".gif")) {
                    mimeType = "image/" + fileExtension;
                }
                // The file is saved in the public Downloads folder under the guessed name.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                request.setMimeType(mimeType);
                DownloadManager manager = (DownloadManager) mContext.getSystemService("download");
                // If the download service is missing, nothing is enqueued and no message is shown.
                if (manager != null) {
                    manager.enqueue(request);
                }

            } catch (IllegalArgumentException e) {
                Toast.makeText(mContext, R.string.lite_invalid_url, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns true only when write storage is already granted. Otherwise it raises the request
     * with code 1 and returns false at once, without waiting for the answer.
     */
    private boolean checkStoragePermission() {

        String[] perms = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        if (!PermissionUtil.hasPermissions(mContext, perms)) {
            ActivityCompat.requestPermissions(activity, perms, 1);
            return false;
        }
        return true;
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load; there is no path that proceeds.
        handler.cancel();
    }

    /**
     * Arms interception of the next navigation only.
     */
    public final void markUserTouched() {
        Logger.debug("WebViewCustomClient", "setUserTouch");
        userTouched = true;
    }
}
