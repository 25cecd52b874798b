/*
 * Builds one page of the start view from an inflated layout and fills it with image, video or web
 * content. On image pages, a tap opens an app, a store or install page or a link, or sends an
 * accessory event. setType must run before setBgPath, which switches on the type and sets up tap
 * handling from the exec type. Web pages then need setPageWebClient and loadWebView, which loads
 * the URL at most once. Video pages share one MediaPlayerUtil across view sizing, surface
 * callbacks and preload requests, and close releases both the player and the web view.
 */
package com.samsung.android.mateagent.lite.domain.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.databinding.BaseObservable;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.AppLauncher;
import com.samsung.android.mateagent.common.util.ContentTouchListener;
import com.samsung.android.mateagent.common.util.MediaPlayerUtil;
import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.interact.agentsvc.external.event.AgentEventSender;
import com.samsung.android.mateagent.lite.presentation.start.LiteChromeClient;
import com.samsung.android.mateagent.lite.presentation.start.StartWebViewClient;
import com.samsung.android.mateagent.lite.presentation.start.WebViewActivity;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.widgets.RoundCornerFrameLayout;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.database.DatabaseManager;

public class Page extends BaseObservable {

    private static final String TAG = "Page";

    public enum Type {
        IMAGE, VIDEO, WEB
    }

    private String mServiceName;
    /**
     * Set once loadWebView has issued loadUrl so later calls do not load again; nothing resets it.
     */
    private boolean mIsLoadingComplete = false;

    private Context mContext;
    private View mView;

    private LinearLayout mLinearLayout;
    private ScrollView mScrollView;

    private RelativeLayout mRelativeLayout;
    private RoundCornerFrameLayout mFrameLayout;

    /**
     * Stays null until setType runs; setBgPath reads it at once, so calling setBgPath first
     * throws.
     */
    private Type mType;
    /**
     * Action code for taps on image pages: a value above 0 makes setBgPath attach the click
     * listener, and onPageClick switches on it.
     */
    private int mExecType;

    private MediaPlayerUtil mMediaPlayerUtil;
    private TextureView mTextureView;

    private WebView mWebView;
    private LiteChromeClient mChromeClient;
    private StartWebViewClient mWebViewCustomClient;
    /**
     * Only when true does refresh reload the web view.
     */
    private boolean mNeedRefresh = false;

    /**
     * Holds the video file path or the normalized web URL; image paths are decoded at once and not
     * stored.
     */
    private String mPath;
    private String mMateId;
    private String mAppPkg;
    private String mAppClass;
    private String mDeepLink;
    private String mAppInstallUrl;
    private String mLinkUrl;

    /**
     * Created only for image pages, so setTouchable has no effect on video and web pages.
     */
    private ContentTouchListener mContentTouchListener;

    /**
     * Pixel height computed by makeTextureView from the usable screen width and the video's aspect
     * ratio.
     */
    private float videoContainerHeight = 0;

    /**
     * Inflates the start-view layout with no parent and caches its image and video containers;
     * setBgPath later makes the one matching the type visible.
     */
    Page(Context context, String serviceName) {
        mContext = context;
        mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.layout_lite_start_view, null);

        mScrollView = (ScrollView) mView.findViewById(R.id.layout_lite_start_pager_image_container);
        mLinearLayout = mView.findViewById(R.id.layout_lite_start_pager_image_view);

        mRelativeLayout = mView.findViewById(R.id.layout_lite_start_pager_video_view_container);
        mFrameLayout = mView.findViewById(R.id.layout_lite_start_pager_video_view);

        mServiceName = serviceName;
    }

    /**
     * IMAGE decodes the file to a bitmap right away; VIDEO records the path and builds a texture
     * view whose surface goes to the player once available; WEB builds and configures a WebView
     * and stores the normalized URL, but loading waits for loadWebView.
     */
    public void setBgPath(String path) {
        Logger2.d(TAG, "BG type : [%s]", mType.name());
        switch (mType) {
            case IMAGE:
                mScrollView.setVisibility(View.VISIBLE);
                ImageView image = makeImageView();
                mContentTouchListener = new ContentTouchListener();
                // Tap handling is wired only if setExecType set a positive value before this call;
                // otherwise taps on the image trigger nothing here.
                if (mExecType > 0) {
                    mContentTouchListener.clickListener = event -> onPageClick(event);
                    mContentTouchListener.clickEnabled = true;
                    image.setOnTouchListener(mContentTouchListener);
                }
                // BitmapFactory.decodeFile returns null for a missing or unreadable file, which
                // leaves the image empty.
                image.setImageBitmap(BitmapFactory.decodeFile(path));
                break;
            case VIDEO:
                mRelativeLayout.setVisibility(View.VISIBLE);
                mPath = path;
                mTextureView = makeTextureView();
                mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                        // Each available texture gets a new Surface; if no player exists yet, one
                        // is prepared before the surface is handed over.
                        Surface surface = new Surface(surfaceTexture);
                        if (mMediaPlayerUtil == null) {
                            requestPreLoadMediaPlayer();
                        }
                        mMediaPlayerUtil.setSurface(surface);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        // Playback pauses before the surface goes away; returning false below
                        // leaves releasing the SurfaceTexture to this callback, hence the explicit
                        // release.
                        if (mMediaPlayerUtil != null) {
                            mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Pause);
                        }
                        if (surfaceTexture != null) {
                            surfaceTexture.release();
                        }
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                    }
                });
                break;
            case WEB:
                mRelativeLayout.setVisibility(View.VISIBLE);
                WebView web = makeWebView();

                mWebView = web;
                // Media may autoplay without a tap, JavaScript and DOM storage are on, wide pages
                // are fitted to the view width, mixed content uses compatibility mode, and the
                // cache is bypassed so each load goes to the network.
                mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setDefaultFontSize(10);
                mWebView.getSettings().setLoadWithOverviewMode(true);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.getSettings().setDomStorageEnabled(true);
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                // A null path leaves mPath unset, so loadWebView will not load anything for this
                // page.
                if (path != null) {
                    mPath = StartWebViewClient.normalizeUrl(path);
                }
                // Each touch marks the client as user-touched once setPageWebClient has set it;
                // returning false lets the WebView still handle the event.
                mWebView.setOnTouchListener((view, event) -> {
                    if (mWebViewCustomClient != null) {
                        mWebViewCustomClient.markUserTouched();
                    }
                    return false;
                });
                break;
        }
    }

    /**
     * 1 maps to IMAGE, 2 to VIDEO, and every other value, including 0 and negatives, to WEB.
     */
    public void setType(int type) {
        switch (type) {
            case 1:
                mType = Type.IMAGE;
                break;
            case 2:
                mType = Type.VIDEO;
                break;
            default:
                mType = Type.WEB;
        }
    }

    public void setExecType(int execType) {
        mExecType = execType;
    }

    public void setMateId(String mateId) {
        mMateId = mateId;
    }

    public void setAppPackage(String pkgName) {
        mAppPkg = pkgName;
    }

    public void setAppClass(String className) {
        mAppClass = className;
    }

    public void setDeepLink(String deepLink) {
        mDeepLink = deepLink;
    }

    public void setAppInstallUrl(String appInstallUrl) {
        mAppInstallUrl = appInstallUrl;
    }

    public void setLinkUrl(String linkUrl) {
        mLinkUrl = linkUrl;
    }

    /**
     * Does nothing unless setBgPath already created a WebView, so it must follow setBgPath on WEB
     * pages. Both clients share one WebViewData built with a null URL, this page's service name
     * and WebViewActivity.
     */
    public void setPageWebClient(Activity activity) {
        if (mWebView != null) {
            WebViewData data = new WebViewData(null, mServiceName, WebViewData.Type.Page, WebViewActivity.class);
            mWebViewCustomClient = new StartWebViewClient(mContext, activity, data);
            mChromeClient = new LiteChromeClient(activity, data);

            mWebView.setWebViewClient(mWebViewCustomClient);
            mWebView.setWebChromeClient(mChromeClient);
        }
    }

    public void setNeedRefresh(boolean needRefresh) {
        mNeedRefresh = needRefresh;
    }

    /**
     * Reloads only when setNeedRefresh(true) was called and a WebView exists; the flag is not
     * cleared, so every later refresh reloads as well.
     */
    public void refresh() {
        if (mNeedRefresh && mWebView != null) {
            Logger2.d(TAG, "refresh :: " + mWebView.getUrl());
            mWebView.reload();
        } else {
            Logger2.d(TAG, "skip refresh :: " + String.valueOf(mNeedRefresh));
        }
    }

    public View getView() {
        return mView;
    }

    /**
     * Returns the content type chosen by setType, or null before it.
     */
    public Type getState() {
        return mType;
    }

    /**
     * Reached only from the image touch listener. Clicks are disabled first so a second tap cannot
     * repeat the action; only paths that call setTouchable(true), or the delayed re-enable in case
     * 11, turn them back on, so other paths leave the page untouchable until a caller re-enables
     * it.
     */
    private void onPageClick(MotionEvent event) {
        Logger2.d(TAG, "onPageClick()" + mExecType);
        setTouchable(false);

        // Codes 1 and 2 differ only in where an uninstalled app leads (store details versus
        // install page); 10 uses the install URL and ignores the deep link; 3 to 6 all open
        // mLinkUrl; 0 and unknown codes do nothing.
        switch (mExecType) {
            case 1:
                if (mAppPkg == null) {
                    Toast.makeText(mContext, mContext.getString(R.string.lite_invalid_package), Toast.LENGTH_SHORT).show();
                    return;
                }
                // not installed & open store
                if (!PackageUtil.isInstalled(mContext, mAppPkg)) {
                    AppLauncher.openStoreDetails(mContext, mAppPkg);
                    return;
                }
                // installed & deepLink
                if (mDeepLink != null && !mDeepLink.equals("")) {
                    openDeepLink();
                    return;
                }
                // installed & launch
                openApp(mAppPkg, mAppClass);
                break;
            case 2:
                if (mAppPkg == null) {
                    Toast.makeText(mContext, mContext.getString(R.string.lite_invalid_package), Toast.LENGTH_SHORT).show();
                    return;
                }
                // not installed & install page
                if (!PackageUtil.isInstalled(mContext, mAppPkg)) {
                    AppLauncher.openInstallPage(mContext, mAppPkg);
                    return;
                }
                // installed & deepLink
                if (mDeepLink != null && !mDeepLink.equals("")) {
                    openDeepLink();
                    return;
                }
                // installed & launch
                openApp(mAppPkg, mAppClass);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                if (mType == Type.WEB) {
                    mWebView.onPause();
                }
                // URLUtil.isValidUrl checks only for a known scheme prefix; the URL and service
                // name travel as extras under the Constant keys, and SINGLE_TOP reuses a
                // WebViewActivity already at the top.
                if (mLinkUrl != null && URLUtil.isValidUrl(mLinkUrl)) {
                    Intent a = new Intent(mContext, WebViewActivity.class);
                    a.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    a.putExtra(Constant.WEB_URL, mLinkUrl);
                    a.putExtra(Constant.WEB_SERVICE_NAME, mServiceName);
                    mContext.startActivity(a);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.lite_invalid_url), Toast.LENGTH_SHORT).show();
                    setTouchable(true);
                }
                break;
            case 10:
                if (mAppPkg == null) {
                    Toast.makeText(mContext, mContext.getString(R.string.lite_invalid_package), Toast.LENGTH_SHORT).show();
                    return;
                }
                // not installed & install link
                if (!PackageUtil.isInstalled(mContext, mAppPkg)) {
                    openAppInstallLink();
                    return;
                }
                // installed & launch
                openApp(mAppPkg, mAppClass);
                break;
            case 11:
                if (mMateId == null) {
                    Toast.makeText(mContext, mContext.getString(R.string.lite_invalid_url), Toast.LENGTH_SHORT).show();
                    setTouchable(true);
                    return;
                }
                // extract mate data
                MateData mateData = MateData.parse(getByteArrayFromHexString(mMateId), null, System.currentTimeMillis());
                if (mateData == null || !MateData.isValidServiceId(mateData.mServiceId)) {
                    Logger2.w(TAG, "invalid format");
                    return;
                }
                DatabaseManager dbManager = DbManagerProvider.getDbManager(mContext);

                // device already registered?
                if (dbManager.isSetupWizardActive(mateData.mServiceId, mateData.serialNo)) {
                    Logger2.i(TAG, "already registered service");
                    Toast.makeText(mContext, mContext.getString(R.string.lite_service_already_registered,
                        dbManager.getServiceName(mateData.mServiceId)), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(() -> setTouchable(true), 300);
                    return;
                }

                // send event
                AccessoryData accData = new AccessoryData.AccessoryDataBuilder()
                    .applyAccessory(mateData)
                    .setConnectedFlag(true)
                    .build();
                new AgentEventSender(AppContextHolder.getContext()).sendEvent(accData, null);
                new Handler().postDelayed(() -> setTouchable(true), 300);
                break;
            case 0:
            default:

                break;
        }
    }

    /**
     * Shows the invalid-package toast when AppLauncher reports failure; clicks stay disabled
     * either way.
     */
    private void openApp(String pkgName, String className) {
        if (!AppLauncher.launchApp(mContext, pkgName, className)) {
            Toast.makeText(mContext, mContext.getString(R.string.lite_invalid_package), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * NEW_TASK is set because mContext is not necessarily an Activity; when no app handles the
     * link, a toast appears and clicks are re-enabled.
     */
    private void openDeepLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDeepLink));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.w(TAG, "no activity for deep link");
            Toast.makeText(mContext, mContext.getString(R.string.lite_invalid_url), Toast.LENGTH_SHORT).show();
            setTouchable(true);
        }
    }

    /**
     * A null install URL or no handling app shows a toast and re-enables clicks; otherwise the URL
     * opens as a browsable link in a new document task, with this app's package passed as the
     * browser application id extra.
     */
    private void openAppInstallLink() {
        if (mAppInstallUrl == null) {
            Toast.makeText(mContext, mContext.getString(R.string.lite_invalid_url), Toast.LENGTH_SHORT).show();
            setTouchable(true);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAppInstallUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.putExtra("com.android.browser.application_id", mContext.getPackageName());
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.w(TAG, "no activity for install link");
            Toast.makeText(mContext, mContext.getString(R.string.lite_invalid_url), Toast.LENGTH_SHORT).show();
            setTouchable(true);
        }
    }

    /**
     * Reads two hex digits per byte, high nibble first: "0aFF" gives {0x0A, (byte) 0xFF}. Expects
     * an even character count, since each step also reads i + 1.
     */
    private byte[] getByteArrayFromHexString(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Creates the player on first use or resets the existing one, then prepares mPath, turns on
     * looping, and starts then pauses it, leaving a prepared, paused player. makeTextureView and
     * the surface callback both rely on this for a player and video size.
     */
    public void requestPreLoadMediaPlayer() {
        if (mMediaPlayerUtil == null) {
            mMediaPlayerUtil = new MediaPlayerUtil(mContext);
        } else {
            mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Reset);
        }
        mMediaPlayerUtil.prepareSource(mPath);
        mMediaPlayerUtil.player.setLooping(true);
        mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Start);
        mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Pause);
    }

    /**
     * Width and height are ignored; this only preloads when there is no player or no inner player.
     */
    public void requestUpdateMediaPlayer(int width, int height) {
        if (mMediaPlayerUtil == null || mMediaPlayerUtil.player == null) {
            requestPreLoadMediaPlayer();
        }
    }

    public MediaPlayerUtil getMediaPlayerUtil() {
        return mMediaPlayerUtil;
    }

    private ImageView makeImageView() {
        Logger2.d(TAG, "makeImageView()");
        ImageView image = new ImageView(mContext);
        image.setLayoutParams(new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setBackgroundResource(R.drawable.lite_intro_bg);
        image.setAdjustViewBounds(true);
        image.setClickable(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setVisibility(View.VISIBLE);
        image.setContentDescription(mServiceName);

        image.setClipToOutline(true);
        mLinearLayout.addView(image);
        return image;
    }

    /**
     * Usable width (screen width minus start and end margins) divided by the video width gives the
     * scale for the height. E.g. 1080 px screen, margins 24 and 24, 1920x1080 video: rate = 1032 /
     * 1920 = 0.5375, height = 1080 × 0.5375 = 580.5, cast to 580.
     */
    private TextureView makeTextureView() {
        Logger2.d(TAG, "makeTextureView()");
        if (mMediaPlayerUtil == null) {
            requestPreLoadMediaPlayer();
        }
        float marginStart = mContext.getResources().getDimension(R.dimen.lite_ux_margin_start);
        float marginEnd = mContext.getResources().getDimension(R.dimen.lite_ux_margin_end);
        float rate = (float) (mContext.getResources().getDisplayMetrics().widthPixels - (int) marginStart - (int) marginEnd) /
            (float) mMediaPlayerUtil.player.getVideoWidth();

        videoContainerHeight = (float) mMediaPlayerUtil.player.getVideoHeight() * rate;

        TextureView textureView = new TextureView(mContext);
        textureView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) videoContainerHeight));

        mFrameLayout.addView(textureView);
        return textureView;
    }

    /**
     * The WebView fills and is centered in the same relative container that VIDEO pages use.
     */
    private WebView makeWebView() {
        Logger2.d(TAG, "makeWebView()");
        WebView fullScreenWebView = new WebView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fullScreenWebView.setLayoutParams(layoutParams);
        fullScreenWebView.setBackgroundResource(R.drawable.lite_intro_bg);
        fullScreenWebView.setVisibility(View.VISIBLE);

        mRelativeLayout.addView(fullScreenWebView);
        return fullScreenWebView;
    }

    /**
     * Releases the media player, and clears the WebView's history and its memory and disk cache
     * before destroying it.
     */
    public void close() {
        Logger2.d(TAG, "close()");
        if (mMediaPlayerUtil != null) {
            mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Release);
        }
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.destroy();
        }
    }

    /**
     * Toggles click handling on the image listener; has no effect on pages without one.
     */
    public void setTouchable(boolean onOff) {
        if (mContentTouchListener != null) {
            mContentTouchListener.clickEnabled = onOff;
        }
    }

    public StartWebViewClient getWebViewCustomClient() {
        return mWebViewCustomClient;
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Forwards a resume to the chrome client, which exists only after setPageWebClient.
     */
    public void fullScreenVideoResume() {
        if (mChromeClient != null) {
            mChromeClient.onResume();
        }
    }

    /**
     * Loads mPath at most once per page, and only for WEB pages whose setBgPath got a non-null
     * path; repeat calls do nothing.
     */
    public void loadWebView() {
        if (mType == Type.WEB && !mIsLoadingComplete && mWebView != null && mPath != null) {
            mWebView.loadUrl(mPath);
            mIsLoadingComplete = true;
        }
    }

}
