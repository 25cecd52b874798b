/*
 * Keeps pages on the policy host inside the WebView and hands every other link to an external app,
 * then closes the activity. tel and mailto links go to the dialer or mail app only when their text
 * mentions the policy host. A 404 on a pp.html or tnc.html page is replaced with the default
 * privacy or terms URL, with at most two retries. Every finished page is forwarded to an optional
 * listener.
 */
package com.samsung.android.mateagent.setting.legal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.http.Enf.EnfUrl;

import java.net.HttpURLConnection;
import java.util.Locale;

public class LegalWebViewClient extends WebViewClient {

    interface OnPageFinishedListener {
        void onPolicyPageFinished(String url);
    }

    private final Context mContext;

    /**
     * Last URL that was handled or that failed; each policy link and each HTTP error overwrites
     * it.
     */
    private String mUrl;

    private int reloadCount;

    OnPageFinishedListener pageFinishedListener;

    LegalWebViewClient(Context context) {
        mContext = context;
    }

    /**
     * Accepts the exact host or any subdomain after lower-casing. A host that only ends with the
     * name without a dot before it, or a URL with no host, is rejected.
     */
    private static boolean isPolicyUrl(String url) {
        final String policyHost = "policy-docs.example";
        if (url.startsWith("tel:") || url.startsWith("mailto:")) {
            return url.contains(policyHost);
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(policyHost) || host.endsWith("." + policyHost);
    }

    /**
     * Always returns true, so the WebView never follows a link by itself; policy pages are loaded
     * explicitly through loadUrl.
     */
    private boolean handleUrl(WebView view, String url) {

        if (isPolicyUrl(url)) {
            // Loading web page in inner web-view
            mUrl = url;

            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                mContext.startActivity(intent);
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                // Load origin url
                view.loadUrl(url);
            }
        } else {
            // Loading origin web page with external browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Casts mContext to Activity to close the screen after handing off the link, so the
            // context given to the constructor must be an Activity.
            mContext.startActivity(intent);
            ((Activity)mContext).finish();
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Logger2.logVerbose("LegalWebViewClient", "onReceivedError()");
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        int statusCode = errorResponse.getStatusCode();
        mUrl = request.getUrl().toString();
        Logger2.logVerbose("LegalWebViewClient", "onReceivedHttpError() %d, %s", statusCode, mUrl);

        switch (statusCode) {
            case HttpURLConnection.HTTP_NOT_FOUND:
            {
                // 404
                String url = mUrl;
                Logger2.logVerbose("LegalWebViewClient", "reloadUrl() %d, %s", reloadCount, url);
                // No retry once two have been made, or for any URL containing glb.
                if (reloadCount >= 2 || url.contains("glb") == true) {
                    break;
                }

                if (url.contains("pp.html") == true) {
                    mUrl = EnfUrl.getDefaultPpUrl(view.getContext());
                } else if (url.contains("tnc.html") == true) {
                    mUrl = EnfUrl.getDefaultTermsUrl(view.getContext());
                } else {
                    break;
                }

                // Example: a 404 on pp.html raises the count to 1 and loads the default privacy
                // URL. If that page also returns a 404 and matches again, the count reaches 2, and
                // any further 404 is left as it is.
                ++reloadCount;
                view.loadUrl(mUrl);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger2.logVerbose("LegalWebViewClient", "onPageFinished()");

        // The count is cleared only after it has reached two, so a page that finishes after a
        // single retry keeps a count of 1 for later errors.
        if (reloadCount >= 2) {
            reloadCount = 0;
        }

        // Called for every finished page, including error pages and about:blank.
        if (pageFinishedListener != null) {
            pageFinishedListener.onPolicyPageFinished(url);
        }
    }
}
