/*
 * Shows the start screen for one accessory service: it builds the service's AccessoryData from the
 * launch intent, loads stored UI data into the view model, and then runs a chain of animation
 * steps from the logo, through an optional image or video intro, to a paged card view with
 * shortcut buttons. Each step's end callback starts the next step, and the view model's state
 * (ANIMATION, INTRO, START, WEB_VIEW, READY_TO_INSTALLER) decides how back presses, resumes and
 * the floating button behave. The fields startData, viewPager, currentPage and mMediaPlayerUtil
 * are filled or replaced as the screen moves from intro to pages, and the lifecycle callbacks
 * pause, resume or release whichever player is tracked at that moment.
 */
package com.samsung.android.mateagent.lite.presentation.start;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.binding.LiteStartBinding;
import com.samsung.android.mateagent.common.homewatch.HomeWatcher;
import com.samsung.android.mateagent.common.settings.SettingPreferenceKeys;
import com.samsung.android.mateagent.common.settings.SettingPreferenceUtil;
import com.samsung.android.mateagent.common.util.ActivityStateHelper;
import com.samsung.android.mateagent.common.util.AnimationListenerHolder;
import com.samsung.android.mateagent.common.util.AppLauncher;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.DotIndicator;
import com.samsung.android.mateagent.common.util.MediaPlayerUtil;
import com.samsung.android.mateagent.common.util.MorphingAnimationUtil;
import com.samsung.android.mateagent.common.util.PermissionUtil;
import com.samsung.android.mateagent.common.wifi.WifiConnector;
import com.samsung.android.mateagent.interact.agentsvc.external.event.AgentEventSender;
import com.samsung.android.mateagent.lite.DialogHost;
import com.samsung.android.mateagent.lite.LiteDetachNotifier;
import com.samsung.android.mateagent.lite.LiteUxManager;
import com.samsung.android.mateagent.lite.domain.model.EnfRequestOptionWrapper;
import com.samsung.android.mateagent.lite.domain.model.Intro;
import com.samsung.android.mateagent.lite.domain.model.Page;
import com.samsung.android.mateagent.lite.domain.model.ShortCut;
import com.samsung.android.mateagent.lite.domain.model.StartData;
import com.samsung.android.mateagent.lite.domain.model.UiDataLiteUx;
import com.samsung.android.mateagent.lite.domain.update.AccessoryDataLoader;
import com.samsung.android.mateagent.lite.fab.LiteFabManager;
import com.samsung.android.mateagent.lite.fab.LiteFabService;
import com.samsung.android.mateagent.lite.presentation.BaseActivity2;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.util.handler.EventReceiver;
import com.samsung.android.mateagent.util.handler.InjectField;
import com.samsung.android.mateagent.util.media.ThreadImageLoader;
import com.samsung.android.mateagent.widgets.ErasingDialog;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.AnimationTimer;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.ContextHolder;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.library.util.PackageUtil;
import com.samsung.android.matecommon.model.logic.services.SvcServerChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Serves as the Start.Navigator that the view model calls back into, as the click listener for
 * every shortcut button, and as the HomeWatcher listener that launches the floating button when
 * the home key is pressed.
 */
public class StartActivity extends BaseActivity2 implements View.OnClickListener, HomeWatcher.HomeListener, Start.Navigator {
    @InjectField
    Logger mLogUtil;
    /**
     * Holds the screen state and the loaded StartData. Most lifecycle decisions below read
     * mViewModel.state, so it must be assigned in onCreate before any later callback runs.
     */
    private StartViewModel mViewModel;
    StartPagerController pagerController;
    private LiteDetachNotifier detachNotifier;
    private HomeWatcher homeWatcher;
    private ShortcutController shortcutController;
    ViewPager viewPager;
    /**
     * Page shown in the pager. It is set to page 0 in onStep4End and updated in onPageSelected,
     * and it is used to pause or resume its web view and to start downloads after a permission
     * grant.
     */
    Page currentPage;
    StartData startData;
    /**
     * Player that lifecycle callbacks act on. It first holds the intro video player. setStartView
     * releases that player, and after that updatePageMedia points this field at the selected video
     * page's player, or sets it to null when the selected page is not a video.
     */
    MediaPlayerUtil mMediaPlayerUtil;
    TextureView mTextureView;
    private PagerAdapter pagerAdapter;
    private LiteStartBinding binding;
    private LiteFabManager fabManager;
    private String mServiceName;
    private Configuration configuration;
    private LinearLayout shortcutLayout;
    private ViewGroup cardLayout;
    private ActivityStateHelper activityStateHelper;
    private DialogHost dialogHost;
    /**
     * Makes sure the logo step starts only once. onResume and onEnterAnimationComplete can each
     * start it, whichever runs first while the state is ANIMATION.
     */
    private boolean hasEntered;
    /**
     * Set by the first onStep2End call. Both the logo animation listener and the fallback
     * logoTimer can report the end of step 2, and this flag lets only the first report move on to
     * the intro or the pager.
     */
    private boolean logoDone;
    private AccessoryData mAccessoryData;
    private AnimationTimer logoTimer;
    private MorphingAnimationUtil morphingAnimation;
    private int mServiceId;
    /**
     * Stops a second permission-settings dialog from opening while one is shown. The dialog's
     * dismiss callback resets it.
     */
    private boolean mCustomPermissionDialogShowing;
    private ErasingDialog erasingDialog;
    /**
     * Kept in a final field so that register2 in onCreate and unregister2 in close receive the
     * same listener instance.
     */
    private final Consumer<Integer> detachListener;

    public StartActivity() {
        // The detach notifier passes a boxed Integer, which is unboxed here before onDetached only
        // logs it and closes the screen.
        detachListener = i -> onDetached((int) i);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The shortcut row is rebuilt only when there is at least one button. Type 2 adds vertical
        // shortcuts, type 1 adds horizontal ones, and any other type leaves the row empty after
        // removeAllViews.
        if (shortcutLayout != null && startData != null && startData.getButtonList() != null && startData.getButtonList().size() > 0) {
            shortcutLayout.removeAllViews();
            switch (startData.getShortCutType()) {
                case 2:
                    shortcutController.addVerticalShortcuts(shortcutLayout, startData, this::onClick);
                    break;
                case 1:
                    shortcutController.addHorizontalShortcuts(shortcutLayout, startData, this::onClick);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Activity 최초 생성시, 각종 변수를 초기화 한다.
     * {@inheritDoc}
     *
     * @param savedInstanceState {@link Bundle}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared LiteUxManager instance receives this activity through onEvent first. The same
        // instance is then given to the detach notifier and to the view model.
        EventReceiver eventReceiver = LiteUxManager.getInstance();
        eventReceiver.onEvent(this);

        Logger.i("lite_StartActivity", "onCreate()");
        // Without extras there are no service id, type or serial number to build the screen from,
        // so the activity finishes and removes its task. The early return leaves every later field
        // null, which is why onEnterAnimationComplete repeats this check.
        if (getIntent().getExtras() == null) {
            finishAndRemoveTask();
            return;
        }

        detachNotifier = LiteDetachNotifier.getInstance(eventReceiver);
        detachNotifier.register2(detachListener);

        // A missing svcId or svcType extra becomes 0. A missing serialNo becomes null.
        mServiceId = getIntent().getIntExtra("svcId", 0);
        int serviceType = getIntent().getIntExtra("svcType", 0);
        String serialNo = getIntent().getStringExtra("serialNo");
        mAccessoryData = new AccessoryData.AccessoryDataBuilder()
                .setServiceId(mServiceId)
                .setServiceType(serviceType)
                .setSerialNumber(serialNo)
                .build();

        pagerController = new StartPagerController(this);

        // Registers the service id with SvcServerChecker for the lifetime of the activity.
        // onDestroy removes the same id.
        SvcServerChecker.addServiceId(mServiceId);
        fabManager = new LiteFabManager(this);
        configuration = getResources().getConfiguration();
        shortcutController = new ShortcutController(this);
        homeWatcher = new HomeWatcher(this);
        homeWatcher.setListener(this);

        Logger.d("lite_StartActivity", "bind");
        mViewModel = new StartViewModel(eventReceiver, this, mAccessoryData, new StartData(this, new EnfRequestOptionWrapper()),
                new ContextHolder(this), new SettingPreferenceKeys());
        binding = DataBindingUtil.setContentView(this, R.layout.layout_lite_start);
        binding.setViewModel(mViewModel);
        Logger.d("lite_StartActivity", "mViewModel.getState()" + mViewModel.state);

        // load the locally stored lite ux data and prepare the start data
        StartViewModel viewModel = mViewModel;
        // Loading has three outcomes. With no network, error dialog 10 is shown. When the
        // wifi-only setting is on and wifi is not connected, dialog 11 is shown. Otherwise the
        // stored data is loaded. In both error branches the state is not set to ANIMATION here, so
        // the logo step is not started by onResume or onEnterAnimationComplete.
        boolean isNetworkAvailable = ConnectivityUtil.isNetworkAvailable(viewModel.environment.mContext);
        if (!isNetworkAvailable) {
            Logger.e("lite_StartViewModel", "startUpdate() failed - no network");
            viewModel.navigator.showErrorDialog(10);
        } else if (SettingPreferenceUtil.isWifiOnly() && !ConnectivityUtil.isWifiConnected(viewModel.environment.mContext)) {
            Logger.e("lite_StartViewModel", "startUpdate() failed - wifi only");
            viewModel.navigator.showErrorDialog(11);
        } else {
            AccessoryDataLoader uiDataLoader = viewModel.repository;
            AccessoryData accessoryData = viewModel.mAccessoryData;
            uiDataLoader.mAccessoryData = accessoryData;
            uiDataLoader.mServiceId = AccessoryData.InternalState.getServiceId(accessoryData.internalState);
            int result;
            // The loader's cached uiData is reused only when it belongs to the same service id and
            // reports it is complete, giving 700 without a new sync. Otherwise the old data is
            // disposed of, a new UiDataLiteUx is built, and requestLocalSync supplies the result.
            // The content version is stored only when that sync returns 700.
            if (uiDataLoader.uiData != null && uiDataLoader.uiData.getServiceId() == uiDataLoader.mServiceId
                    && uiDataLoader.uiData.isCompleted()) {
                result = 700;
            } else {
                if (uiDataLoader.uiData != null) {
                    uiDataLoader.uiData.dispose();
                    uiDataLoader.uiData = null;
                }
                uiDataLoader.uiData = new UiDataLiteUx(uiDataLoader.mContext, accessoryData,
                        uiDataLoader.buildRequest(accessoryData), uiDataLoader.preferenceStore, uiDataLoader.mParser,
                        uiDataLoader.mLogUtil);
                int requestLocalSync = uiDataLoader.uiData.requestLocalSync();
                if (requestLocalSync == 700) {
                    uiDataLoader.localVersion = uiDataLoader.uiData.getContentVersion();
                }
                result = requestLocalSync;
            }
            // Only result 700 fills StartData. Any other result leaves startData without service
            // name, pages or shortcuts, and the state is not changed.
            if (result == 700) {
                viewModel.uiData = viewModel.repository.uiData;
                viewModel.uiData.setIsDownloadComplete(true);
                viewModel.startData.setServiceName(viewModel.uiData.getServiceName());
                // The wifi configuration list is sent together with the service id in the form
                // produced by WifiConnector.toHexId.
                if (viewModel.uiData.isWifiSupported()) {
                    WifiConnector.connectWifi2(viewModel.uiData.getWifiConfigList(),
                            WifiConnector.toHexId(AccessoryData.InternalState.getServiceId(viewModel.mAccessoryData.internalState)));
                }
                if (viewModel.uiData.isSupportFab()) {
                    Logger.i("lite_StartViewModel", "fab supported");
                    viewModel.startData.setFab(viewModel.uiData.getIconUrlFromFab(), viewModel.uiData.getSequenceFromFab());
                }
                if (viewModel.uiData.isIntroSupported()) {
                    Logger.i("lite_StartViewModel", "intro supported");
                    viewModel.startData.setIntro(viewModel.uiData.getBackgroundTypeFromIntroscreen(),
                            viewModel.uiData.getBackgroundUrlFromIntroscreen(), viewModel.uiData.getBackgroundPeriodFromIntroscreen());
                }
                if (viewModel.uiData.isStartSupported()) {
                    Logger.i("lite_StartViewModel", "start supported");
                    viewModel.startData.setPageList(viewModel.uiData.getBackgroundsFromStartScreen());
                    // Shortcut type and list are copied only when shortcuts are supported and the
                    // count is above zero. For example, with a count of 0 the button list stays as
                    // the new StartData holds it, and onStep4End then takes its no-button branch.
                    if (viewModel.uiData.isShortcutSupported() && viewModel.uiData.getShortCutCountFromStartScreen() > 0) {
                        viewModel.startData.setShortCutType(viewModel.uiData.getShortCutTypeFromStartScreen());
                        viewModel.startData.setShortCutList(viewModel.uiData.getShortCutFromStartScreen());
                    }
                }
                // When the floating button has a path and sequence 1, the screen moves to the
                // background and launches the floating button instead of animating. In every other
                // case startApp runs and the state becomes ANIMATION, which lets onResume or
                // onEnterAnimationComplete start the logo step.
                if (viewModel.startData.getFab() != null && viewModel.startData.getFab().getPath() != null
                        && viewModel.startData.getFab().getSequence() == 1) {
                    viewModel.navigator.goHome();
                } else {
                    viewModel.startApp();
                    viewModel.setState(Start.State.ANIMATION);
                }
            }
        }

        // Read after loading, so it holds the loaded service name, or null if loading did not fill
        // it.
        mServiceName = mViewModel.startData != null ? mViewModel.startData.getServiceName() : null;

        activityStateHelper = new ActivityStateHelper(this);
        // These callbacks act on whatever mMediaPlayerUtil holds when they fire, which can be the
        // intro player, a video page's player or nothing.
        activityStateHelper.listener = new ActivityStateHelper.Listener() {
            @Override
            public void onStart() {
                if (mMediaPlayerUtil != null) {
                    mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Start);
                }
            }

            @Override
            public void onPause() {
                if (mMediaPlayerUtil != null) {
                    mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Pause);
                }
            }

            @Override
            public void onResume() {
                if (mMediaPlayerUtil != null) {
                    mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Start);
                }
            }

            @Override
            public void onStop() {
                // Uses viewPager.getCurrentItem, so it relies on viewPager being set whenever
                // startData has a page list. The tracked player is paused on stop only when the
                // current page is not a video page.
                if (startData != null && startData.getPageList() != null) {
                    if (startData.getPageList().get(viewPager.getCurrentItem()).getState() != Page.Type.VIDEO) {
                        if (mMediaPlayerUtil != null) {
                            mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Pause);
                        }
                    }
                } else {
                    Logger.w("lite_StartActivity", "StartData is null");
                }
            }
        };

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Play is requested only when the player already has a surface, because before
            // onSurfaceTextureAvailable there is nothing to render on. Losing focus pauses a
            // running player and calls activityStateHelper.onDestroy, the same pairing used in
            // onPause.
            if (mMediaPlayerUtil != null && mMediaPlayerUtil.hasSurface()) {
                activityStateHelper.requestPlay(2);
            }
            mViewModel.setIntroTimer(true);
        } else {
            if (mMediaPlayerUtil != null) {
                if (mMediaPlayerUtil.isStart()) {
                    mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Pause);
                    activityStateHelper.onDestroy();
                }
            }
            mViewModel.setIntroTimer(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i("lite_StartActivity", "onResume()");

        // Registered on every resume because onPause, onHomePressed and onRecentAppsPressed all
        // unregister it.
        homeWatcher.register();

        // Coming back from WebViewActivity switches the state back to START. This also stops
        // launchFabOrPermission from treating the screen as still being in the web view.
        if (mViewModel.state == Start.State.WEB_VIEW) {
            // web view 에서 back 으로 돌아오면 start 상태로 변경시켜준다.
            mViewModel.setState(Start.State.START);
        }

        // A screen left in READY_TO_INSTALLER retries startUpdate each time it resumes.
        if (mViewModel.state == Start.State.READY_TO_INSTALLER) {
            mViewModel.startUpdate();
        }

        // The video view is resized to the current display width before play is requested, so a
        // rotation or size change while paused is picked up on resume.
        if (mTextureView != null && mMediaPlayerUtil != null && mMediaPlayerUtil.hasSurface()) {
            int x = DeviceInfo2.getDisplaySize(getWindowManager()).x;
            int y = DeviceInfo2.getDisplaySize(getWindowManager()).y;
            mMediaPlayerUtil.resizeView(x, mTextureView);
            activityStateHelper.requestPlay(2);
        }

        // Image pages are made touchable again on every resume once the pager exists.
        if (viewPager != null) {
            for (Page page : startData.getPageList()) {
                if (page.getState().equals(Page.Type.IMAGE)) {
                    page.setTouchable(true);
                }
            }
        }

        // A web page resumes both its full-screen video and its WebView. onPause pauses only the
        // WebView.
        if (currentPage != null && currentPage.getState().equals(Page.Type.WEB)) {
            currentPage.fullScreenVideoResume();
            currentPage.getWebView().onResume();
        }

        if (currentPage != null) {
            currentPage.refresh();
        }

        // With floating button support, the floating button views are hidden when the service has
        // shown them, and then startApp runs. Without it, only the intro timer is resumed.
        if (mViewModel.isSupportFab()) {
            Logger.i("lite_StartActivity", "support fab");
            LiteFabManager manager = fabManager;
            Logger2.d("lite_LiteFabManager", "hide");
            if (LiteFabManager.shortcutShown && manager.fabService != null) {
                Logger2.d("lite_LiteFabManager", "Service processing ");
                LiteFabService service = manager.fabService;
                service.mainFabView.setVisibility(View.GONE);
                service.removeBoxLayout.setVisibility(View.GONE);
            }
            mViewModel.startApp();
        } else {
            mViewModel.setIntroTimer(true);
        }

        if (mViewModel.state == Start.State.ANIMATION && !hasEntered) {
            hasEntered = true;
            startAnimation(AnimStep.STEP2_LOGO_SCALE_DOWN);
        }
    }

    /**
     * On API 23 and above, the floating button needs the overlay permission. Without it, the
     * settings screen opens with request code 0, and onActivityResult calls this method again once
     * it is granted. The FAB is not started while the web view is shown.
     */
    private void launchFabOrPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                // The floating button is not started while the state is WEB_VIEW. In that case the
                // call does nothing, even after the overlay permission has been granted.
                if (mViewModel.state != Start.State.WEB_VIEW) {
                    fabManager.startShortcutService(mViewModel.getFabPath(), mAccessoryData);
                }
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 0);
            }
        } else {
            if (mViewModel.state != Start.State.WEB_VIEW) {
                fabManager.startShortcutService(mViewModel.getFabPath(), mAccessoryData);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the overlay permission itself rather than the result code, since the settings
        // screen returns no useful result; settings is not reopened when it is still missing.
        if (requestCode == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
            launchFabOrPermission();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i("lite_StartActivity", "onPause()");

        if (homeWatcher != null) {
            homeWatcher.unregister();
        }

        // Pauses only a player that is actually playing, and pairs the pause with
        // activityStateHelper.onDestroy as onWindowFocusChanged does.
        if (mMediaPlayerUtil != null) {
            if (mMediaPlayerUtil.isStart()) {
                mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Pause);
                activityStateHelper.onDestroy();
            }
        }

        if (currentPage != null && currentPage.getState().equals(Page.Type.WEB)) {
            currentPage.getWebView().onPause();
        }

        mViewModel.setIntroTimer(false);
    }

    /**
     * finish activity. activity close시 호출 한다.
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Back presses are ignored while the state is ANIMATION, so the step chain cannot be cut
        // off halfway. In every other state they go to onExitClicked.
        if (mViewModel.state == Start.State.ANIMATION) {
            return;
        }
        Logger.i("lite_StartActivity", "onBackPressed()");
        mViewModel.onExitClicked();
    }

    /**
     * start page 동작 처리 한다.
     * {@inheritDoc}
     *
     * @param view click view
     */
    @Override
    public void onClick(View view) {
        // Each shortcut view must carry a ShortCut as its tag. A null tag fails at getLaunchType,
        // and a tag of another type fails at the cast.
        ShortCut shortCutButton = (ShortCut) view.getTag();
        int launchType = shortCutButton.getLaunchType();
        switch (launchType) {
            // Launch type 1: an app shortcut. An uninstalled package goes to AppLauncher.launchApp.
            // A non-empty deep link takes priority over the package and class.
            case 1: {
                Logger.i("lite_StartActivity", "onClick() %s", shortCutButton.getAppClass());
                if (shortCutButton.getAppPackage() == null) {
                    Toast.makeText(shortcutController.activity, shortcutController.activity.getString(R.string.lite_invalid_package),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!PackageUtil.isInstalled(shortcutController.activity, shortCutButton.getAppPackage())) {
                    AppLauncher.launchApp(shortcutController.activity, shortCutButton.getAppPackage());
                    break;
                }
                String deepLink = shortCutButton.getDeepLink();
                if (deepLink != null && !deepLink.equals("")) {
                    shortcutController.openUrl(deepLink);
                    // Return and break end the method the same way here, since nothing follows the
                    // switch.
                    return;
                }
                shortcutController.openApp(shortCutButton.getAppPackage(), shortCutButton.getAppClass());
                break;
            }

            // Launch type 2 follows the same steps as type 1, except that an uninstalled package
            // goes to AppLauncher.openStore instead of launchApp.
            case 2: {
                Logger.i("lite_StartActivity", "onClick() %s", shortCutButton.getAppClass());
                if (shortCutButton.getAppPackage() == null) {
                    Toast.makeText(shortcutController.activity, shortcutController.activity.getString(R.string.lite_invalid_package),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!PackageUtil.isInstalled(shortcutController.activity, shortCutButton.getAppPackage())) {
                    AppLauncher.openStore(shortcutController.activity, shortCutButton.getAppPackage());
                    break;
                }
                String deepLink = shortCutButton.getDeepLink();
                if (deepLink != null && !deepLink.equals("")) {
                    shortcutController.openUrl(deepLink);
                    return;
                }
                shortcutController.openApp(shortCutButton.getAppPackage(), shortCutButton.getAppClass());
                break;
            }

            // Types 3 to 6 all open the URL in WebViewActivity. The URL must be non-null and pass
            // URLUtil.isValidUrl. The state is set to WEB_VIEW before the launch so that the next
            // onResume switches it back to START.
            case 3:
            case 4:
            case 5:
            case 6: {
                Logger.i("lite_StartActivity", "onClick() %s", shortCutButton.getUrl());
                if (shortCutButton.getUrl() == null || !URLUtil.isValidUrl(shortCutButton.getUrl())) {
                    Toast.makeText(this, getString(R.string.lite_invalid_url), Toast.LENGTH_SHORT).show();
                    return;
                }
                mViewModel.setState(Start.State.WEB_VIEW);
                String serviceName = startData.getServiceName();
                String url = shortCutButton.getUrl();
                Intent intent = new Intent(shortcutController.activity, WebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("web_url", url);
                intent.putExtra("web_service_name", serviceName);
                shortcutController.activity.startActivity(intent);
                return;
            }

            // Type 10 opens an installed app directly. Otherwise it opens the install URL as a
            // browsable ACTION_VIEW intent in a new task and document, with this package's name as
            // the browser application id extra.
            case 10: {
                Logger.i("lite_StartActivity", "onClick() app Install url = %s", shortCutButton.getAppInstallUrl());
                if (shortCutButton.getAppPackage() == null) {
                    Toast.makeText(shortcutController.activity, shortcutController.activity.getString(R.string.lite_invalid_package),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                if (PackageUtil.isInstalled(shortcutController.activity, shortCutButton.getAppPackage())) {
                    shortcutController.openApp(shortCutButton.getAppPackage(), shortCutButton.getAppClass());
                    return;
                }
                String appInstallUrl = shortCutButton.getAppInstallUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appInstallUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra("com.android.browser.application_id", shortcutController.activity.getPackageName());
                shortcutController.activity.startActivity(intent);
                break;
            }

            // Type 11 registers a service from the shortcut's mate id. The hex string is converted
            // to bytes and parsed with the current time, and the request is dropped when parsing
            // fails, the service id is invalid, or a setup wizard is already active for that id
            // and serial number. Otherwise a connected AccessoryData built from the parsed data is
            // sent through AgentEventSender.
            case 11: {
                Logger.i("lite_StartActivity", "onClick() service registration");
                String mateId = shortCutButton.getMateId();
                if (mateId == null) {
                    Toast.makeText(shortcutController.activity, "invalid mate id", Toast.LENGTH_SHORT).show();
                    return;
                }
                MateData mateData = MateData.parse(ShortcutController.getByteArrayFromHexString(mateId), null,
                        System.currentTimeMillis());
                if (mateData == null || !MateData.isValidServiceId(mateData.mServiceId)) {
                    Logger2.w("StartController", "invalid format");
                    return;
                }
                if (mViewModel.model.isSetupWizardActive(mateData.mServiceId, mateData.serialNo)) {
                    Logger2.i("StartController", "already registered service");
                    Toast.makeText(shortcutController.activity, shortcutController.activity.getString(
                            R.string.lite_service_already_registered,
                            mViewModel.model.getServiceName(mateData.mServiceId)), Toast.LENGTH_SHORT).show();
                    return;
                }
                AccessoryData data = new AccessoryData.AccessoryDataBuilder().applyAccessory(mateData).setConnectedFlag(true).build();
                new AgentEventSender(AppContextHolder.getContext()).send(data, null);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public final void onHomePressed() {
        Logger2.d("lite_StartActivity", "onHomePressed ");
        if (homeWatcher != null) {
            homeWatcher.unregister();
        }
        if (mViewModel.isSupportFab()) {
            launchFabOrPermission();
        }
    }

    @Override
    public final void onRecentAppsPressed() {
        Logger2.d("lite_StartActivity", "onHomeLongPressed ");
        if (homeWatcher != null) {
            homeWatcher.unregister();
        }
    }

    /**
     * The reason is only logged. Every detach reason closes the screen the same way.
     */
    private void onDetached(int reason) {
        Logger.i("lite_StartActivity", "onDetached() %d", reason);
        close();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (getIntent().getExtras() == null) {
            finishAndRemoveTask();
            return;
        }

        Logger.i("lite_StartActivity", "onEnterAnimationComplete() mHasEntered[%s]", hasEntered);
        // Same guard as in onResume. Whichever of the two callbacks runs first while the state is
        // ANIMATION starts the logo step, and hasEntered blocks the other.
        if (mViewModel.state == Start.State.ANIMATION && !hasEntered) {
            hasEntered = true;
            startAnimation(AnimStep.STEP2_LOGO_SCALE_DOWN);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("lite_StartActivity", "onDestroy");

        SvcServerChecker.removeServiceId(mServiceId);

        if (fabManager != null) {
            // The service is unbound only when the static shortcutShown flag is set. fabManager is
            // cleared only when the floating button is supported.
            if (mViewModel.isSupportFab()) {
                Logger2.d("lite_LiteFabManager", "finish");
                if (LiteFabManager.shortcutShown) {
                    fabManager.mContext.unbindService(fabManager.serviceConnection);
                }
                fabManager = null;
            }
        }

        if (startData != null) {
            startData.close();
        }

        if (homeWatcher != null) {
            homeWatcher.unregister();
            homeWatcher = null;
        }

        // Releasing the player last means nothing above can still reach a released player through
        // mMediaPlayerUtil.
        releaseMediaPlayer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1, the current web page's download starts only when every result is
        // granted. An empty result array, as with a cancelled request, starts nothing and adds
        // nothing to the list. For example, results [GRANTED, DENIED] start no download. If the
        // system would no longer show a rationale for the second permission, that permission is
        // added to the list for the settings dialog.
        if (requestCode == 1) {
            List<String> deniedPermissionList = new ArrayList<>();
            if (grantResults.length > 0) {
                boolean isPermissionDenied = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isPermissionDenied = true;
                        break;
                    }
                }
                if (!isPermissionDenied) {
                    currentPage.getWebViewCustomClient().startDownload(null);
                }
            }

            for (int i = 0; i < permissions.length; i++) {
                if (i < grantResults.length && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        deniedPermissionList.add(permissions[i]);
                    }
                }
            }

            // The settings dialog opens only when no earlier one is still showing. Its dismiss
            // callback clears the flag so a later denial can open it again.
            if (deniedPermissionList.size() > 0 && !mCustomPermissionDialogShowing) {
                PermissionUtil.showPermissionSettingsDialog(this, deniedPermissionList, dialog -> mCustomPermissionDialogShowing = false);
                mCustomPermissionDialogShowing = true;
            }
        }
    }

    private void close() {
        Logger.i("lite_StartActivity", "close()");

        // The detach listener is removed first so that no further detach event can call close
        // again.
        detachNotifier.unregister2(detachListener, true);

        // The close animation starts before finish, and the progress dialog is dismissed so it
        // does not outlive the activity. READY_TO_INSTALLER removes the whole task, and every
        // other state only finishes this activity.
        startAnimation(AnimStep.STEP7_START_CLOSE);
        if (erasingDialog != null) {
            erasingDialog.dismiss();
            erasingDialog = null;
        }

        if (mViewModel.state == Start.State.READY_TO_INSTALLER) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    @Override
    public final void exit() {
        close();
    }

    /**
     * start page 를 화면에 그린다.
     * {@inheritDoc}
     *
     * @param data {@link StartData}
     */
    @Override
    public final void setStartView(StartData data) {
        // Called by the view model and again when the intro video completes. It releases the intro
        // player, gives each web page this activity as its client, and runs step 4, whose end
        // callback builds the pager.
        Logger.i("lite_StartActivity", "setStartView()");
        viewPager = (ViewPager) findViewById(R.id.lite_start_card_list);
        releaseMediaPlayer();

        startData = data;
        for (Page page : startData.getPageList()) {
            if (page.getState().equals(Page.Type.WEB)) {
                page.setPageWebClient(this);
            }
        }
        startAnimation(AnimStep.STEP4_INTRO_CLOSE);
    }

    @Override
    public final void setIntroView(StartData data) {
        Logger.i("lite_StartActivity", "setIntroView()");
        // An empty or null intro path shows no intro. Type 1 loads an image in the background and
        // hands it to onIntroBitmapReady, and any other type plays the path as a video on the
        // TextureView.
        if (data.getIntro().getPath() == null || data.getIntro().getPath().isEmpty()) {
            Logger.e("lite_StartActivity", "data.getIntro().getPath() is null");
            return;
        }

        if (data.getIntro().getType() == 1) {
            ThreadImageLoader.loadImage(data.getIntro().getPath(), this::onIntroBitmapReady);
            return;
        }

        // intro video
        mTextureView = (TextureView) findViewById(R.id.lite_ux_intro_bg_video);
        mTextureView.setVisibility(View.VISIBLE);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                Logger.i("lite_StartActivity", "onSurfaceTextureAvailable()");
                Surface surface = new Surface(surfaceTexture);

                // The first surface creates a player bound to it. A later surface reuses the
                // player after a reset and binds it to the new surface.
                if (mMediaPlayerUtil == null) {
                    mMediaPlayerUtil = new MediaPlayerUtil(getApplicationContext());
                    mMediaPlayerUtil.setSurface(surface);
                } else {
                    mMediaPlayerUtil.player.reset();
                    mMediaPlayerUtil.setSurface(surface);
                }

                // The source is prepared for the new surface, and playback completion releases the
                // player and moves on to the start pages using the view model's StartData.
                mMediaPlayerUtil.prepareSource(data.getIntro().getPath());
                mMediaPlayerUtil.player.setOnCompletionListener(this::onPlaybackComplete);
                int x = DeviceInfo2.getDisplaySize(getWindowManager()).x;
                int y = DeviceInfo2.getDisplaySize(getWindowManager()).y;
                mMediaPlayerUtil.resizeView(x, mTextureView);
                activityStateHelper.requestPlay(2);
            }

            private void onPlaybackComplete(MediaPlayer mp) {
                releaseMediaPlayer();
                setStartView(mViewModel.startData);
            }

            @Override
            public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
            }

            @Override
            public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                Logger.i("lite_StartActivity", "onSurfaceTextureDestroyed()");
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    @Override
    public final void goHome() {
        // moveTaskToBack returns false when the task cannot be moved, and then the home screen is
        // started directly. In both cases the floating button, or the overlay permission screen,
        // follows.
        if (!moveTaskToBack(true)) {
            Logger2.d("StartController", "launchHome");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            shortcutController.activity.startActivity(intent);
        }

        launchFabOrPermission();
    }

    @Override
    public final void showProgress() {
        // One dialog is kept and reused. A dialog that is already showing only gets its text
        // refreshed. A new or hidden one also becomes non-cancelable by outside touches before it
        // is shown.
        if (erasingDialog == null) {
            erasingDialog = new ErasingDialog(this);
        }

        if (erasingDialog.isShowing()) {
            erasingDialog.setText(getString(R.string.viewer_wallpaper_preparing));
        } else {
            erasingDialog.setCanceledOnTouchOutside(false);
            erasingDialog.setText(getString(R.string.viewer_wallpaper_preparing));
            erasingDialog.show();
        }
    }

    @Override
    public final void hideProgressAndShowFailure() {
        // The dialog is dropped after dismissal, so the next showProgress call builds a fresh one.
        if (erasingDialog != null) {
            erasingDialog.dismiss();
            erasingDialog = null;
        }
        Toast.makeText(this, getString(R.string.setupwizard_sw_update_failed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Switches media to the selected page. For example, with pages [IMAGE, VIDEO, WEB] and
     * currentItem 1, page 1's player becomes the tracked player and play is requested, and page
     * 2's WebView is paused. With currentItem 0, no player is tracked and
     * activityStateHelper.onDestroy runs. Players of pages that are not selected are paused but
     * never released here.
     */
    final void updatePageMedia(int currentItem) {
        List<Page> pageList = startData.getPageList();
        if (pageList == null) {
            return;
        }

        mMediaPlayerUtil = null;
        for (int index = 0; index < pageList.size(); index++) {
            Page item = pageList.get(index);
            if (index == currentItem) {
                if (item.getState().equals(Page.Type.VIDEO)) {
                    mMediaPlayerUtil = item.getMediaPlayerUtil();
                    mMediaPlayerUtil.stateListener = this::onMediaStateChanged;
                    activityStateHelper.requestPlay(2);
                } else if (item.getState().equals(Page.Type.WEB)) {
                    item.getWebView().onResume();
                    activityStateHelper.onDestroy();
                } else {
                    activityStateHelper.onDestroy();
                }
            } else {
                if (item.getState().equals(Page.Type.VIDEO)) {
                    item.getMediaPlayerUtil().execute(MediaPlayerUtil.Action.Pause);
                }
                if (item.getState().equals(Page.Type.WEB)) {
                    item.getWebView().onPause();
                }
            }
        }
    }

    /**
     * Keeps the screen on only while the tracked player reports Start. Any other state clears the
     * flag.
     */
    private void onMediaStateChanged(MediaPlayerUtil.MediaState state) {
        Logger.i("lite_StartActivity", "media player state changed : " + state.name());
        if (state == MediaPlayerUtil.MediaState.Start) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public final void scheduleIntroSkipButton() {
        // runOnUiThread lets this be called from any thread, because the skip button is a view
        // that must be changed on the UI thread.
        runOnUiThread(this::showIntroSkipButton);
    }

    private void showIntroSkipButton() {
        View skipButton = findViewById(R.id.lite_intro_skip_btn);
        skipButton.setVisibility(View.VISIBLE);
        morphingAnimation = new MorphingAnimationUtil(this);
        // The skip button is shown first and then morphs over 330 ms. Its label's visibility
        // follows the callbacks handled in onSkipAnimationChanged.
        morphingAnimation.configure(skipButton, true, 330L, null, this::onSkipAnimationChanged);
        morphingAnimation.start();
    }

    private void onSkipAnimationChanged(Boolean animStart) {
        TextView skipText = (TextView) findViewById(R.id.lite_intro_skip_text);
        // The label is hidden when the morph state is Start and the callback reports false, and
        // shown when the state is End and the callback reports true. Other combinations leave it
        // as it is.
        switch (morphingAnimation.state) {
            case Start:
                if (!animStart) {
                    skipText.setVisibility(View.INVISIBLE);
                }
                break;
            case End:
                if (animStart) {
                    skipText.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Steps run in order. Step 2's end opens the intro, step 3, when one is supported, or goes
     * straight to step 4's end. setStartView runs step 4, whose end builds the pager and runs step
     * 5 and, when there are shortcuts, step 6. close runs step 7.
     */
    enum AnimStep {
        STEP2_LOGO_SCALE_DOWN,
        STEP3_INTRO_OPEN,
        STEP4_INTRO_CLOSE,
        STEP5_START_OPEN,
        STEP6_SHORTCUT_OPEN,
        STEP7_START_CLOSE
    }

    private void startAnimation(AnimStep step) {
        Logger.i("lite_StartActivity", "startAnimation() %s", step.name());
        switch (step) {
            case STEP2_LOGO_SCALE_DOWN:
                postLogoScaleDown(this::onStep2End);
                break;
            case STEP3_INTRO_OPEN:
                shortcutController.openIntro(this::onStep3End);
                break;
            case STEP4_INTRO_CLOSE:
                shortcutController.closeIntro(this::onStep4End);
                break;
            case STEP5_START_OPEN:
                startStartOpen(this::onStep5End);
                break;
            case STEP6_SHORTCUT_OPEN:
                shortcutController.openShortcuts(shortcutLayout);
                break;
            case STEP7_START_CLOSE:
                shortcutController.closeStart();
                break;
            default:
                break;
        }
    }

    private void postLogoScaleDown(Consumer<Animation> consumer) {
        // The logo animation starts 500 ms after the request, on the looper of the calling thread.
        new Handler().postDelayed(() -> startLogoScaleDown(consumer), 500);
    }

    private void startLogoScaleDown(Consumer consumer) {
        Logger.i("lite_StartActivity", "startAnimationLogoScaleDown()");
        logoDone = false;
        AnimationListenerHolder holder = new AnimationListenerHolder();
        holder.consumer = consumer;

        ImageView logoImageView = (ImageView) findViewById(R.id.lite_ux_logo);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.lite_step2_start_logo_fade_out);
        animation.setAnimationListener(holder);
        logoImageView.startAnimation(animation);
        logoImageView.setVisibility(View.VISIBLE);
        // Cancels any earlier fallback timer so that only one timer can report the end of the logo
        // step.
        if (logoTimer != null) {
            logoTimer.cancel();
        }

        // fallback in case the logo animation does not report its end
        logoTimer = new AnimationTimer(600);
        logoTimer.tickCallback = i -> onLogoScaleDownEnd((int) i);
        logoTimer.startTicking();
    }

    /**
     * The tick value is ignored. If the animation listener has already set logoDone, the timer
     * only cancels itself. For example, an animation that ends at 500 ms leaves the 600 ms tick
     * with nothing to do.
     */
    private void onLogoScaleDownEnd(int leftovers) {
        if (!logoDone) {
            Logger.i("lite_StartActivity", "logoScaleDown end");
            onStep2End(null);
        }
        logoTimer.cancel();
        logoTimer = null;
    }

    private void startStartOpen(Consumer<Animation> consumer) {
        // The state becomes START before the open animation so that back presses work at once. The
        // layout listener removes itself on its first call, so video preloading and the jump to
        // page 0 happen only once, after the card layout has been measured.
        mViewModel.setState(Start.State.START);

        cardLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                cardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // StartCard 가 VISIBLE 된후 모든 video resource 에 대해서 MediaPlayer 를 prepare 하기 위함.
                for (Page item : startData.getPageList()) {
                    if (item.getState().equals(Page.Type.VIDEO)) {
                        item.requestPreLoadMediaPlayer();
                    }
                }
                viewPager.setCurrentItem(0);
            }
        });

        AnimationListenerHolder holder = new AnimationListenerHolder();
        holder.consumer = consumer;

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.lite_step5_start_open);
        animation.setAnimationListener(holder);
        cardLayout.startAnimation(animation);
    }

    private void onStep2End(Animation animation) {
        Logger.i("lite_StartActivity", "onStep2End()");
        if (!logoDone) {
            logoDone = true;
            // With intro support the state becomes INTRO before step 3, and onStep3End checks this
            // state. Without it, the pager is built at once through onStep4End.
            if (mViewModel.startData.isSupportIntro()) {
                mViewModel.setState(Start.State.INTRO);
                startAnimation(AnimStep.STEP3_INTRO_OPEN);
            } else {
                onStep4End(null);
            }
        }
    }

    private void onStep3End(Animator animator) {
        Logger.i("lite_StartActivity", "onStep3End()");
        StartViewModel viewModel = mViewModel;
        // The intro timer starts only when the state is still INTRO. It starts for an image intro
        // or for a video intro whose skip type is SKIP_AFRER_SEC.
        if (viewModel.state == Start.State.INTRO) {
            Logger.i("lite_StartViewModel", "onSetIntroCompleted()");
            if (viewModel.startData.getIntro().getType() == 1
                    || viewModel.startData.getIntro().getSkipType() == Intro.SkipType.SKIP_AFRER_SEC) {
                viewModel.startIntroTimer();
            }
        }
    }

    private void onStep4End(Animation animation) {
        Logger.i("lite_StartActivity", "onStep4End()");

        startData = mViewModel.startData;
        viewPager = (ViewPager) findViewById(R.id.lite_start_card_list);
        viewPager.setPageMargin((int) getResources().getDimension(R.dimen.lite_ux_shortcut_pager_page_padding));
        // In right-to-left layouts the pager is mirrored by rotating it 180 degrees around the Y
        // axis.
        if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            viewPager.setRotationY(180);
        }

        pagerAdapter = new StartPagerAdapter(startData.getPageList(), configuration);
        // The controller gets the same adapter instance, so its page count and selection match the
        // pager.
        pagerController.pagerAdapter = (StartPagerAdapter) pagerAdapter;
        viewPager.setAdapter(pagerAdapter);

        // build the page indicator dots
        LinearLayout indicatorLayout = (LinearLayout) pagerController.activity.findViewById(R.id.circleIndicator);
        indicatorLayout.invalidate();
        pagerController.dotIndicator = new DotIndicator(pagerController.activity);
        pagerController.dotIndicator.margin = 15;
        DotIndicator dotIndicator = pagerController.dotIndicator;
        // One dot is added per adapter page, each with a 15-pixel margin on every side and the
        // unselected image. setCurrentPage(0) then marks the first dot as selected.
        int count = pagerController.pagerAdapter.getCount();
        dotIndicator.unselectedImageRes = R.drawable.indicator_default_dot;
        dotIndicator.selectedImageRes = R.drawable.indicator_selected_dot;
        dotIndicator.images = new ImageView[count];
        for (int i = 0; i < count; i++) {
            dotIndicator.images[i] = new ImageView(dotIndicator.mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = dotIndicator.margin;
            params.bottomMargin = dotIndicator.margin;
            params.leftMargin = dotIndicator.margin;
            params.rightMargin = dotIndicator.margin;
            params.gravity = Gravity.CENTER;
            dotIndicator.images[i].setLayoutParams(params);
            dotIndicator.images[i].setImageResource(R.drawable.indicator_default_dot);
            dotIndicator.images[i].setTag(dotIndicator.images[i].getId(), Boolean.FALSE);
            indicatorLayout.addView(dotIndicator.images[i]);
        }
        pagerController.currentPosition = 0;
        pagerController.setCurrentPage(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // A page change updates the dots, moves media playback to the new page, and
                // updates currentPage, so the lifecycle callbacks act on the visible page.
                pagerController.currentPosition = position;
                pagerController.setCurrentPage(position);
                updatePageMedia(position);
                currentPage = startData.getPageList().get(position);
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });
        try {
            // An empty page list finishes the activity and removes its task.
            currentPage = startData.getPageList().get(0);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("lite_StartActivity", "page is empty");
            finishAndRemoveTask();
        }


        // Both layouts are looked up before step 5 runs, because startStartOpen uses cardLayout
        // and step 6 uses shortcutLayout.
        shortcutLayout = (LinearLayout) findViewById(R.id.lite_ux_shortcut_main);
        cardLayout = findViewById(R.id.lite_start_card_layout);
        // With buttons, the card opens and the shortcuts are added by type before the shortcut
        // animation runs. Without buttons, the shortcut area is hidden and the card fills its
        // parent before opening.
        if (startData.getButtonList() != null && startData.getButtonList().size() > 0) {
            startAnimation(AnimStep.STEP5_START_OPEN);
            switch (startData.getShortCutType()) {
                case 2:
                    shortcutController.addVerticalShortcuts(shortcutLayout, startData, this::onClick);
                    break;
                case 1:
                    shortcutController.addHorizontalShortcuts(shortcutLayout, startData, this::onClick);
                    break;
                default:
                    break;
            }
            startAnimation(AnimStep.STEP6_SHORTCUT_OPEN);
        } else {
            shortcutLayout.setVisibility(View.GONE);
            cardLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            startAnimation(AnimStep.STEP5_START_OPEN);
        }

        mViewModel.checkAppUpdateRequired();
    }

    private void onStep5End(Animation animation) {
        Logger.i("lite_StartActivity", "onStep5End()");
        // Scrolling between pages is enabled only after the card has finished opening.
        pagerController.scrollEnabled = true;

        int width = viewPager.getWidth();
        int height = viewPager.getHeight();
        for (Page item : startData.getPageList()) {
            if (item.getState().equals(Page.Type.VIDEO)) {
                // Video pages are sized to the pager's laid-out width and height. Then page 0's
                // media is started, as if page 0 had just been selected.
                item.requestUpdateMediaPlayer(width, height);
            }
        }
        updatePageMedia(0);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void onIntroBitmapReady(Bitmap bitmap) {
        Logger.i("lite_StartActivity", "consumerIntroBitmap()");
        ImageView imgView = (ImageView) findViewById(R.id.lite_ux_intro_bg_img);
        // The image view clips to its outline. The bitmap is stored in the view model, and
        // notifyChange lets the data binding redraw the intro background.
        imgView.setClipToOutline(true);

        mViewModel.bitmap = bitmap;
        mViewModel.notifyChange();
    }

    private void releaseMediaPlayer() {
        // Clearing the field after Release keeps later lifecycle callbacks from acting on a
        // released player.
        if (mMediaPlayerUtil != null) {
            mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Release);
            mMediaPlayerUtil = null;
        }
    }

    @Override
    public final void showErrorDialog(int type) {
        // The dialog host is created on first use and then reused. onCreate passes types 10 and 11
        // for the network checks.
        if (dialogHost == null) {
            dialogHost = new DialogHost(this);
        }
        dialogHost.showDialog(type);
    }
}
