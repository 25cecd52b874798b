package com.samsung.android.mateagent.lite.presentation.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.samsung.android.mateagent.Device;
import com.samsung.android.mateagent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The lite UX's web page (a promo or shortcut link), opened with the page's url and service name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class WebViewActivityTest {
    private static final String PAGE = "https://event.promo.example/292/cover";
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void loadsThePageAndDownloadsALinkedFileTheUserTaps() {
        Activity screen = start(new Intent().putExtra("web_url", PAGE).putExtra("web_service_name", "Friends Cover"));
        WebView page = screen.findViewById(R.id.web_view);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Navigation the page makes by itself stays in the page.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(PAGE + "/next")));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request(PAGE + "/coupon.pdf")));
        DownloadManager downloads = context.getSystemService(DownloadManager.class);
        assertEquals(Uri.parse(PAGE + "/coupon.pdf"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
    }

    @Test
    public void aStoreLinkOfAnInstalledAppWithoutALauncherOpensNothing() {
        Activity screen = start(new Intent().putExtra("web_url", PAGE).putExtra("web_service_name", "Friends Cover"));
        WebView page = screen.findViewById(R.id.web_view);
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.widget";
        shadowOf(context.getPackageManager()).installPackage(app);

        shadowOf(page).getWebViewClient().onPageStarted(page, "https://play.google.com/store/apps/details?id=com.example.widget", null);
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void closesWithoutAPage() {
        assertTrue(start(new Intent()).isFinishing());
    }

    private static Activity start(Intent extras) {
        return Robolectric.buildActivity(WebViewActivity.class,
                extras.setClassName("com.samsung.android.mateagent", WebViewActivity.class.getName())).setup().get();
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
