/*
 * Full-screen pager activity that shows a list of items one page at a time. It starts at the index
 * passed in the launch extras and returns the final index to its caller on back. A presenter owns
 * the data and actions; the activity binds it to the layout, forwards page changes to it and asks
 * it which controls to show. The toolbar, fast option view and smart tips together form the
 * controllers. They are shown on resume, on a D-pad key or on toggle, and hidden again three
 * seconds later by one reposted runnable. Smart-tip margins are recomputed on rotation, on system
 * UI changes and whenever the toolbar is shown or hidden.
 */
package com.samsung.android.mateagent.viewer.presentation.detail;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.binding.ImageViewerBinding;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.RecoverMediator;
import com.samsung.android.mateagent.mediator.SetupMediator;
import com.samsung.android.mateagent.model.ItemListHolder;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.viewer.presentation.BaseContentActivity;
import com.samsung.android.mateagent.viewer.presentation.ViewerDialogHost;
import com.samsung.android.mateagent.viewer.presentation.widgets.FastOptionView;
import com.samsung.android.mateagent.viewer.presentation.widgets.SmartTips;
import com.samsung.android.matecommon.library.util.ConnectivityUtil;
import com.samsung.android.matecommon.library.util.Logger;

/**
 * Also registered with the mediator hub as a recover and setup listener; each of its mediator
 * callbacks does nothing, returns a fixed value, or finishes the activity.
 */
public class ContentViewerActivity extends BaseContentActivity
        implements ViewPager.OnPageChangeListener, RecoverMediator, SetupMediator {
    private static final String TAG = "ContentViewerActivity";
    private static final int AUTO_HIDE_ANIMATION_DELAY = 3000;
    private ImageViewerBinding mBinding;
    private ContentViewerPresenter mContentViewerPresenter;
    private FastOptionView mFastOptionView;
    private Logger mLogUtil = new Logger();
    /**
     * Created in onCreate and set to null in onDestroy; delayedHide checks for null, so no hide is
     * posted after destroy.
     */
    private Handler mHandler;
    private MediatorHub mMediator;
    private MenuItem mMenuItemDelete;
    private MenuItem mMenuItemDownload;
    private Button mNoNetworkRetryBtn;
    private View mNoNetworkView;
    private SmartTips mSmartTips;
    private View mSmartTipsBubble;
    private View mSmartTipsIcon;
    private Toolbar mToolbar;
    /**
     * Kept as one field so removeCallbacks can cancel the hide that was posted; a new lambda on
     * each call would not match the pending one.
     */
    private final Runnable mDelayHideControllerRunnable = this::hideControllers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogUtil.d(TAG, "onCreate()");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras there is no start index, so the task is closed instead of showing the
        // viewer.
        if (extras == null) {
            finishAndRemoveTask();
            return;
        }
        // Bundle.getInt yields 0 when the key is absent, so the viewer then opens on the first
        // page.
        int currentItemIndex = extras.getInt("selectedItemIndex");
        this.mPresenter = new ContentViewerPresenter(this, currentItemIndex);
        // The base class holds the presenter untyped; this typed copy avoids a cast at every call
        // below.
        this.mContentViewerPresenter = (ContentViewerPresenter) this.mPresenter;
        // The binding must exist before the init calls below, since they read its views.
        this.mBinding = DataBindingUtil.setContentView(this, R.layout.activity_image_viewer);
        this.mBinding.setPresenter(this.mContentViewerPresenter);
        initPager(currentItemIndex);
        initFastOptionView();
        initNoNetworkView();
        registerMediator();
        // Smart tips must be ready before initToolbar, because initToolbar reaches
        // invalidateOptionsMenu, which calls hideSmartTips or showSmartTipsIfNeeded on mSmartTips.
        initSmartTips();
        View decorView = getWindow().getDecorView();
        // Showing or hiding the system bars changes the free space, so the smart-tip margins are
        // measured again.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> remeasureSmartTipsMargin());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API level 28 and newer, invokes the decor view method named here through a
            // helper, passing 0.
            stubs.SemMethods.run(decorView, "semSetRoundedCorners", 0);
        }
        initToolbar();
        this.mHandler = new Handler();
        // The presenter starts only after the pager, views, menu and handler are set up.
        this.mContentViewerPresenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        mLogUtil.d(TAG, "onResume()");
        // A missing presenter or a presenter that passes its resume check keeps the screen open;
        // any other state finishes it.
        if (this.mContentViewerPresenter == null || this.mContentViewerPresenter.isReadyToResume()) {
            // When offline, the toolbar and tips are hidden and the presenter is told;
            // showControllers then shows nothing while the presenter reports no network.
            if (ConnectivityUtil.isNetworkUnavailable(this)) {
                setNoNetwork(true);
            }
            showControllers();
            return;
        }
        mLogUtil.d(TAG, "data validation failed!");
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLogUtil.d(TAG, "onDestroy()");
        if (this.mHandler != null) {
            // Cancels any pending auto-hide so it cannot run against a destroyed activity.
            this.mHandler.removeCallbacks(this.mDelayHideControllerRunnable);
            this.mHandler = null;
        }
        if (this.mBinding != null) {
            // Detaches the pager listener, adapter and presenter so none of them keeps a reference
            // to this activity.
            this.mBinding.viewPager.removeOnPageChangeListener(this);
            this.mBinding.viewPager.setAdapter(null);
            this.mBinding.setPresenter(null);
        }
        unregisterMediator();
    }

    @Override
    public void onBackPressed() {
        mLogUtil.d(TAG, "onBackPressed()");
        Intent result = new Intent();
        // -1 is Activity.RESULT_OK; the caller gets the index of the page on screen. The toolbar
        // navigation button also ends here.
        result.putExtra("currentItemIndex", this.mContentViewerPresenter.getCurrentItemIndex());
        setResult(-1, result);
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 19/20: D-pad up/down, 66: enter
        if ((keyCode == 19 || keyCode == 20)) {
            // Up or down only reveals hidden controllers; when they are already visible, the
            // auto-hide timer is not restarted.
            if (!isShowingToolBar()) {
                showControllers();
            }
        } else if (keyCode == 66 && this.mBinding.viewPager.hasFocus()) {
            // Enter triggers playback only while the pager has focus, so enter on a toolbar or
            // retry button keeps its normal action.
            this.mContentViewerPresenter.playVideoClip2();
        }
        // The key is always passed on, so default handling still runs after the actions above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int postion) {
        mLogUtil.d(TAG, "onPageSelected - position: " + postion);
        // The mobile network warning belongs to the page being left, so it is dismissed.
        if (this.mViewerDialogHost.isShowingType(ViewerDialogHost.DIALOG_TYPE.MOBILE_NETWORK_WARNING)) {
            this.mViewerDialogHost.dialog.dismiss();
        }
        if (this.mContentViewerPresenter != null) {
            // The presenter is updated first so the state checks that follow describe the new
            // page.
            this.mContentViewerPresenter.onPageSelected2(postion);
            if (!this.mContentViewerPresenter.isUnsecuredImage2()) {
                // The fast options are only hidden here; they return through showControllers when
                // the new page passes the presenter's check.
                this.mFastOptionView.hideFastOptionView();
            }
            // Tips follow the toolbar: shown with it if the page needs them, hidden when the
            // controllers are hidden.
            if (isShowingToolBar()) {
                showSmartTipsIfNeeded();
            } else {
                hideSmartTips();
            }
        }
        // The download and delete items are recomputed for the new page.
        invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initPager(int currentItemIndex) {
        mLogUtil.d(TAG, "initPager - currentItemIndex: " + currentItemIndex);
        this.mBinding.viewPager.setAdapter(this.mContentViewerPresenter.createAdapter());
        // The current item is set before the listener is added, so the initial jump does not run
        // onPageSelected.
        this.mBinding.viewPager.setCurrentItem(currentItemIndex);
        this.mBinding.viewPager.addOnPageChangeListener(this);
    }

    private void initFastOptionView() {
        mLogUtil.d(TAG, "initFastOptionView()");
        this.mFastOptionView = new FastOptionView(this);
        // Each fast option button passes its own fixed code to the same presenter handler.
        this.mFastOptionView.setOnDownloadClickListener(view -> this.mContentViewerPresenter.onFastMenuSelected2(14));
        this.mFastOptionView.setOnSetAsWallpaperClickListener(view -> this.mContentViewerPresenter.onFastMenuSelected2(15));
        // -1 is MATCH_PARENT for both sides; the fast option view is laid over the whole window.
        addContentView(this.mFastOptionView.view, new LinearLayout.LayoutParams(-1, -1));
        Button wallpaper = (Button) this.mFastOptionView.view.findViewById(R.id.fast_menu_set_as_wallpaper);
        if (wallpaper != null) {
            wallpaper.setSelected(true);
        }
    }

    private void initNoNetworkView() {
        mLogUtil.d(TAG, "initNoNetworkView()");
        // The retry action delegates to the presenter, which decides whether the network is back.
        this.mNoNetworkView = findViewById(R.id.stub_no_network);
        this.mNoNetworkRetryBtn = this.mNoNetworkView.findViewById(R.id.no_network_retry_btn);
        this.mNoNetworkRetryBtn.setOnClickListener(view -> this.mContentViewerPresenter.networkCheckRetryAction());
    }

    public void setFocusNoNetworkView(boolean focusable) {
        this.mNoNetworkRetryBtn.setFocusable(focusable);
    }

    private void initToolbar() {
        mLogUtil.d(TAG, "initToolbar()");
        this.mToolbar = this.findViewById(R.id.viewer_toolbar);
        // A layout without this toolbar leaves mToolbar null; every later toolbar use checks for
        // that.
        if (this.mToolbar == null) {
            mLogUtil.d(TAG, "Cannot find ToolBar in this layout");
        } else {
            initToolbarNavigationButton();
            initOptionsMenu();
        }
    }

    private void initSmartTips() {
        mLogUtil.d(TAG, "initSmartTips()");
        // Inflating a ViewStub replaces it in the layout, so this may run only once per activity.
        this.mSmartTipsIcon = this.mBinding.smartTipsIconStub.getViewStub().inflate();
        this.mSmartTipsBubble = this.mBinding.smartTipsBubbleStub.getViewStub().inflate();
        this.mSmartTips = new SmartTips(this, this.mSmartTipsIcon, this.mSmartTipsBubble);
        this.mSmartTips.setOnIconClickListener(v -> {
            this.mSmartTips.clickIconAnim();
            // The icon shows a message for a clip that can be downloaded or one already saved, and
            // records the matching preference through the presenter; other clips only animate.
            if (this.mContentViewerPresenter.isDownloadNeededVideoClip()) {
                this.mContentViewerPresenter.setDownloadableSmartTipsPref2();
                this.mSmartTips.showMessage(getString(R.string.viewer_download_and_watch_this_offline_later));
            } else if (this.mContentViewerPresenter.isDownloadedVideoClip()) {
                this.mContentViewerPresenter.setDeletableSmartTipsPref2();
                this.mSmartTips.showMessage(getString(R.string.viewer_delete_this_saved_video_file));
            }
        });
        this.mSmartTips.setOnBubbleClickListener(v -> this.mSmartTips.toggleBubble());
        // Margins are set before first display, and the tips start hidden until controllers are
        // shown.
        remeasureSmartTipsMargin();
        hideSmartTips();
    }

    public void showSmartTipsIfNeeded() {
        mLogUtil.d(TAG, "showSmartTipsIfNeeded()");
        boolean z = false;
        // For non-clip content the visibility of the tips is left as it was.
        if (!this.mContentViewerPresenter.isVideoClip()) {
            mLogUtil.d(TAG, "This content is not video clip");
            return;
        }
        // The icon is always hidden here; only the bubble can appear.
        this.mSmartTips.setIconVisibility(View.GONE);
        // The bubble shows if the presenter's download-tip preference is set and the clip still
        // needs downloading, or if the delete-tip preference is set and the clip is downloaded;
        // otherwise it is hidden.
        if (this.mContentViewerPresenter.getDownloadableSmartTipsPref2() && this.mContentViewerPresenter.isDownloadNeededVideoClip()) {
            z = true;
        }
        if (z) {
            this.mSmartTips.setBubbleVisibility(View.VISIBLE);
            return;
        }
        if (this.mContentViewerPresenter.getDeletableSmartTipsPref2() && this.mContentViewerPresenter.isDownloadedVideoClip()) {
            z = true;
        }
        if (z) {
            this.mSmartTips.setBubbleVisibility(View.VISIBLE);
        } else {
            this.mSmartTips.setBubbleVisibility(View.GONE);
        }
    }

    public void hideSmartTips() {
        mLogUtil.d(TAG, "hideSmartTips()");
        this.mSmartTips.setBubbleVisibility(View.GONE);
        this.mSmartTips.setIconVisibility(View.GONE);
    }

    private void remeasureSmartTipsMargin() {
        // This can run from the system UI listener or the toolbar methods before initSmartTips
        // finishes, so missing views end the call.
        if (this.mSmartTips == null || this.mSmartTipsIcon == null || this.mSmartTipsBubble == null) {
            mLogUtil.e(TAG, "Unnecessary measure because SmartTip is null");
            return;
        }
        Display display = getDisplay();
        if (display == null) {
            mLogUtil.e(TAG, "Cannot get display info");
            return;
        }
        int iconMarginStartEnd = (int) getResources().getDimension(R.dimen.imageviewer_smart_tips_icon_margin_end);
        int bubbleMarginStartEnd = (int) getResources().getDimension(R.dimen.imageviewer_smart_tips_bubble_margin_start_end);
        ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) this.mSmartTipsIcon.getLayoutParams();
        ViewGroup.MarginLayoutParams bubbleParams = (ViewGroup.MarginLayoutParams) this.mSmartTipsBubble.getLayoutParams();
        int rotation = display.getRotation();
        // Rotations 1 and 3 are the 90 and 270 degree landscape positions; there only the end
        // margin is kept, while portrait gets the margin on both sides.
        if (rotation == 1 || rotation == 3) {
            iconParams.setMarginStart(0);
            iconParams.setMarginEnd(iconMarginStartEnd);
            bubbleParams.setMarginStart(0);
            bubbleParams.setMarginEnd(bubbleMarginStartEnd);
            return;
        }
        iconParams.setMarginStart(iconMarginStartEnd);
        iconParams.setMarginEnd(iconMarginStartEnd);
        bubbleParams.setMarginStart(bubbleMarginStartEnd);
        bubbleParams.setMarginEnd(bubbleMarginStartEnd);
    }

    @Override
    public void invalidateOptionsMenu() {
        mLogUtil.d(TAG, "invalidateOptionsMenu()");
        // The toolbar is looked up again each time, because this override can be called by the
        // framework as well as by this class.
        this.mToolbar = this.findViewById(R.id.viewer_toolbar);
        if (this.mToolbar == null) {
            mLogUtil.d(TAG, "Cannot find ToolBar in this layout");
        } else {
            Menu menu = this.mToolbar.getMenu();
            if (menu == null) {
                mLogUtil.e(TAG, "Options menu is not inflated yet.");
            } else {
                this.mMenuItemDownload = menu.findItem(R.id.action_video_clip_download);
                // Listeners are attached again on every call; each replaces the one before.
                this.mMenuItemDownload.setOnMenuItemClickListener(item -> {
                    // When the permission check fails the click is still consumed, but nothing is
                    // downloaded and the tips stay as they are.
                    if (!this.mContentViewerPresenter.checkPermission(true)) {
                        return true;
                    }
                    hideSmartTips();
                    this.mContentViewerPresenter.setDownloadableSmartTipsPref2();
                    this.mContentViewerPresenter.downloadVideoClip2();
                    return true;
                });
                this.mMenuItemDelete = menu.findItem(R.id.action_video_clip_delete);
                this.mMenuItemDelete.setOnMenuItemClickListener(item -> {
                    hideSmartTips();
                    this.mContentViewerPresenter.deleteDownloadedVideoClip2();
                    return true;
                });
                // Rules: non-clips and clips being downloaded or paused show neither item; any
                // other clip shows exactly one of download or delete, depending on whether it is
                // downloaded.
                if (!this.mContentViewerPresenter.isVideoClip()) {
                    this.mMenuItemDownload.setVisible(false);
                    this.mMenuItemDelete.setVisible(false);
                    hideSmartTips();
                } else if (this.mContentViewerPresenter.isDownloadingVideoClip() || this.mContentViewerPresenter.isDownloadPausedVideoClip()) {
                    this.mMenuItemDownload.setVisible(false);
                    this.mMenuItemDelete.setVisible(false);
                    hideSmartTips();
                } else {
                    boolean isDownloaded = this.mContentViewerPresenter.isDownloadedVideoClip();
                    this.mMenuItemDownload.setVisible(!isDownloaded);
                    this.mMenuItemDelete.setVisible(isDownloaded);
                    // Tips are refreshed only while the controllers are visible, so a hidden
                    // toolbar is not joined by a visible bubble.
                    if (this.isShowingToolBar()) {
                        this.showSmartTipsIfNeeded();
                    }
                }
            }
        }
    }

    private void initToolbarNavigationButton() {
        mLogUtil.d(TAG, "initToolbarNavigationButton()");
        this.mToolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void initOptionsMenu() {
        mLogUtil.d(TAG, "initOptionsMenu()");
        this.mToolbar.inflateMenu(R.menu.menu_viewer_video_clip_download);
        // The menu is inflated before the items are looked up, so findItem can find them on this
        // first pass.
        invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mLogUtil.d(TAG, "onConfigurationChanged()");
        if (this.mSmartTips != null) {
            // Rotation changes the margins, and the adapter is notified so the pages lay out again
            // for the new configuration.
            this.remeasureSmartTipsMargin();
        }
        if (this.mBinding.viewPager.getAdapter() != null) {
            this.mBinding.viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    private void registerMediator() {
        // The null check makes a second call do nothing; unregister clears the field, so onDestroy
        // also works after an early return from onCreate.
        if (this.mMediator == null) {
            this.mMediator = MediatorHub.InstanceHolder.getInstance();
            this.mMediator.register(this);
        }
    }

    private void unregisterMediator() {
        if (this.mMediator != null) {
            this.mMediator.unregister(this);
            this.mMediator = null;
        }
    }

    @Override
    public void onNewInstallRequested(Object status) {
    }

    @Override
    public AccessoryData getSetupOngoingData() {
        return null;
    }

    @Override
    public void onSetupWizardDestroyed() {
        mLogUtil.d(TAG, "onSetupWizardDestroyed()");
        finish();
    }

    @Override
    public boolean isSetupOngoing() {
        return false;
    }

    @Override
    public void onServiceRemoved(Object status) {
        mLogUtil.d(TAG, "onSetupWizardDestroyed()");
        finish();
    }

    @Override
    public void onContentUpdateCompleted(boolean success) {
    }

    @Override
    public void onRecoverCompleted(int result, int code) {
        mLogUtil.d(TAG, "onRecoverComplete()");
        finish();
    }

    /**
     * The bus annotation makes this a subscriber delivered on the trampoline thread; the body only
     * defers to the base class.
     */
    @Override
    @Subscribe(thread = EventThread.TRAMPOLINE)
    public void onReceiveStatus(ItemListHolder status) {
        super.onReceiveStatus(status);
    }

    private void showControllers() {
        mLogUtil.d(TAG, "showControllers()");
        // With no network nothing is shown and no hide is scheduled.
        if (!this.mContentViewerPresenter.getNoNetwork()) {
            showToolBar();
            showFastOptionView();
            showSmartTipsIfNeeded();
            // Each show restarts the auto-hide timer.
            delayedHide();
        }
    }

    /**
     * Also run by the delayed runnable when the timer fires.
     */
    public void hideControllers() {
        mLogUtil.d(TAG, "hideControllers()");
        hideFastOptionView();
        hideSmartTipsAnim();
        hideToolBar();
    }

    public void toggleControllers() {
        mLogUtil.d(TAG, "toggleControllers()");
        // With no toolbar this always takes the show branch.
        if (isShowingToolBar()) {
            hideControllers();
        } else {
            showControllers();
        }
    }

    private void showToolBar() {
        mLogUtil.d(TAG, "showToolBar()");
        if (this.mToolbar != null) {
            this.mToolbar.setVisibility(View.VISIBLE);
        }
        // The margins are recomputed after each toolbar visibility change.
        remeasureSmartTipsMargin();
    }

    private void hideToolBar() {
        mLogUtil.d(TAG, "hideToolBar()");
        if (this.mToolbar != null) {
            this.mToolbar.setVisibility(View.GONE);
        }
        this.remeasureSmartTipsMargin();
    }

    private boolean isShowingToolBar() {
        boolean isShowing = false;
        if (this.mToolbar != null && this.mToolbar.getVisibility() == View.VISIBLE) {
            isShowing = true;
        }
        mLogUtil.d(TAG, "isShowingToolBar: " + isShowing);
        return isShowing;
    }

    private void showFastOptionView() {
        mLogUtil.d(TAG, "showFastOptionView()");
        // Fast options need both an unsecured image and a network.
        if (this.mContentViewerPresenter.isUnsecuredImage2() && !this.mContentViewerPresenter.getNoNetwork()) {
            this.mFastOptionView.showFastOptionView();
        }
    }

    private void hideFastOptionView() {
        mLogUtil.d(TAG, "hideFastOptionView()");
        this.mFastOptionView.hideFastOptionView();
    }

    private void hideSmartTipsAnim() {
        mLogUtil.d(TAG, "hideSmartTipsAnim()");
        // The animated hide runs only when a download or delete item is visible and the page is a
        // video clip; otherwise the tips are left as they are.
        if (isDownloadItemVisible() || isDeleteItemVisible()) {
            if (this.mContentViewerPresenter.isVideoClip() && this.mSmartTips != null) {
                this.mSmartTips.hideSmartTips();
            }
        }
    }

    private boolean isDownloadItemVisible() {
        return this.mMenuItemDownload != null && this.mMenuItemDownload.isVisible();
    }

    private boolean isDeleteItemVisible() {
        return this.mMenuItemDelete != null && this.mMenuItemDelete.isVisible();
    }

    private void setNoNetwork(boolean noNetwork) {
        mLogUtil.d(TAG, "setNoNetwork : " + noNetwork);
        // Hides the controls first, then records the flag that showControllers checks.
        hideToolBar();
        hideSmartTips();
        this.mContentViewerPresenter.setNoNetwork(noNetwork);
    }

    private void delayedHide() {
        if (this.mHandler != null) {
            // Removing before posting keeps at most one hide pending; a show at 0 s and again at 2
            // s hides at 5 s, not 3 s.
            this.mHandler.removeCallbacks(this.mDelayHideControllerRunnable);
            this.mHandler.postDelayed(this.mDelayHideControllerRunnable, 3000);
        }
    }
}
