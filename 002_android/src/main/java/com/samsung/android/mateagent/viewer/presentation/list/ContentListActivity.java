/*
 * Shows a service's content items as a vertical staggered thumbnail grid and opens the detail
 * viewer for a chosen item. onCreate builds a ContentListPresenter from the intent's service id
 * and binds it to the layout and toolbar. It then wires the grid, adapter, retry button and
 * go-to-top overlay, and asks the presenter to load. A scroll listener drives the go-to-top button
 * and paging through loadMore2, and a weakly bound handler hides the button after scrolling stops.
 * Mediator callbacks close the screen, and onDestroy detaches bindings, adapter and mediator in
 * reverse.
 */
package com.samsung.android.mateagent.viewer.presentation.list;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.binding.ActivityViewerMainBinding;
import com.samsung.android.mateagent.binding.TitleToolbarBindingBase;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.mediator.MediatorHub;
import com.samsung.android.mateagent.mediator.RecoverMediator;
import com.samsung.android.mateagent.mediator.SetupMediator;
import com.samsung.android.mateagent.model.ItemListHolder;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.viewer.support.GridThumbnailDecorator;
import com.samsung.android.mateagent.viewer.support.ThumbnailDecorator;
import com.samsung.android.mateagent.viewer.badge.HelpForExclusiveContentActivity;
import com.samsung.android.mateagent.viewer.data.ContentRepository;
import com.samsung.android.mateagent.viewer.data.ContentsServiceInfo;
import com.samsung.android.mateagent.viewer.presentation.BaseContentActivity;
import com.samsung.android.mateagent.viewer.presentation.ViewerDialogHost;
import com.samsung.android.mateagent.viewer.presentation.detail.ContentViewerActivity;
import com.samsung.android.matecommon.library.util.Logger;
import com.samsung.android.matecommon.library.util.Logger2;

import java.lang.ref.WeakReference;

/**
 * Registers with MediatorHub as both recover and setup mediator, so that recovery completion,
 * service removal and setup-wizard teardown can finish this screen.
 */
public class ContentListActivity extends BaseContentActivity implements RecoverMediator, SetupMediator {
    private static final String TAG = "ContentListActivity";

    /**
     * Milliseconds after a scroll goes idle before the handler's message 11 hides the go-to-top
     * button.
     */
    private static final int GO_TO_TOP_DISAPPEAR_DELAY = 5000;
    private static final int NAVIGATION_BAR_SHOW = 0;
    /**
     * Request codes that tell onActivityResult whether the detail viewer or the exclusive-content
     * helper returned.
     */
    private static final int REQUEST_DETAIL_VIEWER = 0;
    private static final int REQUEST_EX_HELPER = 1;

    private ActivityViewerMainBinding mActivityViewerMainBinding;
    private TitleToolbarBindingBase mLayoutCustomToolbarBinding;

    private com.samsung.android.mateagent.viewer.presentation.list.ContentListAdapter mAdapter;
    private com.samsung.android.mateagent.viewer.presentation.list.ContentListPresenter mContentListPresenter;
    private StaggeredGridLayoutManager mLayoutManager;
    private ThumbnailDecorator mThumbnailDecorator;
    /**
     * Last system UI visibility flags reported by the decor view listener, starting at 0;
     * getScreenWidth treats 0 as a visible navigation bar and subtracts its width.
     */
    private int mNavibarStatus;

    /**
     * Created near the end of onCreate; the scroll listener posts delayed hide messages to it.
     */
    private MessageHandler mHandler;
    private Logger mLogUtil = new Logger();

    private com.samsung.android.mateagent.viewer.presentation.widgets.GoToTopButton mGoToTopButton;
    private MediatorHub mMediator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate()");

        // Default service id, kept when there is no intent or the intent has no "svcId" extra.
        int svcId = 16777215;
        Intent intent = getIntent();
        if (intent != null) {
            svcId = intent.getIntExtra("svcId", 16777215);
        }

        // mPresenter is the base class field and mContentListPresenter is the same object typed as
        // the subclass; onDestroy clears only mPresenter.
        this.mPresenter =
            new com.samsung.android.mateagent.viewer.presentation.list.ContentListPresenter(this, svcId);
        this.mContentListPresenter =
            (com.samsung.android.mateagent.viewer.presentation.list.ContentListPresenter) this.mPresenter;
        this.mContentListPresenter.start();

        // The presenter must exist before this point: the binding, initToolbar (titleToolbar),
        // initThumbnailDecorator (spanCount) and the adapter (activity3) all read from it.
        this.mActivityViewerMainBinding =
            (ActivityViewerMainBinding) DataBindingUtil.setContentView(this, R.layout.activity_viewer_main);
        this.mActivityViewerMainBinding.setPresenter(this.mContentListPresenter);

        initToolbar();
        initListView();
        initNoNetworkView();
        initGoToTopButton();

        registerMediator();

        mHandler = new MessageHandler(this);
        // Loading starts only after the adapter and handler exist, so results and scroll events
        // have somewhere to go.
        this.mContentListPresenter.load2();
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume()");

        super.onResume();
        // The listener is attached on every resume and removed on pause, so visibility changes are
        // tracked only while in the foreground.
        final View w = getWindow().getDecorView();
        w.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
                ContentListActivity.this.mNavibarStatus = visibility;
                // Orientation 2 is the value Configuration uses for landscape; only then is the
                // grid re-laid out, because the navigation bar's width changes the usable width.
                if (DeviceInfo2.getOrientation() == 2) {
                    ContentListActivity.this.updateScreenInfoWithNaviBar(2);
                }
            }
        });

        // On API 28 and above, calls semSetRoundedCorners on the decor view with argument 0
        // through the stubs helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            stubs.SemMethods.run(w, "semSetRoundedCorners", 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy()");

        // Bindings are detached before the adapter is torn down so neither keeps a reference to
        // the presenter.
        if (this.mActivityViewerMainBinding != null) {
            this.mActivityViewerMainBinding.setPresenter((ContentListPresenter) null);
        }

        if (this.mLayoutCustomToolbarBinding != null) {
            this.mLayoutCustomToolbarBinding.setPresenter(null);
        }

        // Unsets the adapter from the RecyclerView and removes it as a listener of its data
        // source, so the repository no longer holds the adapter and, through it, this activity.
        if (this.mAdapter != null) {

            if (this.mActivityViewerMainBinding != null) {
                this.mActivityViewerMainBinding.recyclerView.setAdapter(null);
            }


            com.samsung.android.mateagent.viewer.presentation.list.ContentListAdapter adapter =
                this.mAdapter;
            Logger2.log("ContentListAdapter", "destroy");
            adapter.dataSource.removeListener(adapter);
            adapter.dataSource = null;
            this.mAdapter = null;
        }


        if (this.mGoToTopButton != null) {
            this.mGoToTopButton.setOnClickListener(null);
            this.mGoToTopButton = null;
        }

        this.mPresenter = null;
        // Clears Glide's in-memory image cache, which thumbnails loaded for this grid would
        // otherwise keep filled.
        Glide.get(AppContextHolder.getContext()).clearMemory();
        // Unregistering last stops mediator callbacks from calling finish on a destroyed activity.
        unregisterMediator();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenInfoWithNaviBar(newConfig.orientation);
    }

    /**
     * Recomputes the column count from orientation and usable width, pushes it to the layout
     * manager, then rebinds every item. It needs mThumbnailDecorator, mLayoutManager and mAdapter,
     * so it must not run before initListView.
     */
    private void updateScreenInfoWithNaviBar(int orientation) {
        this.mThumbnailDecorator.updateLayout(orientation, getScreenWidth());
        this.mLayoutManager.setSpanCount(this.mThumbnailDecorator.getColumnCount());
        this.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult - requestCode: " + requestCode);
        // -1 is Activity.RESULT_OK; any other result code is ignored, and on RESULT_OK both
        // branches read extras from data without a null check.
        if (resultCode == -1) {
            switch (requestCode) {
                case REQUEST_EX_HELPER:
                    // After the helper succeeds, the first-time mark is recorded and the viewer is
                    // opened at the helper's returned "currentItemIndex".
                    this.mContentListPresenter.markFirstTimeShown();
                    launchDetailViewer(data.getIntExtra("currentItemIndex", 0));
                    return;

                case REQUEST_DETAIL_VIEWER :
                    // A missing extra yields -1, which matches neither abort code and falls
                    // through to the scroll branch; 23 and 21 differ only in the first argument
                    // passed to abort.
                    int abnormalAbort = data.getIntExtra("abnormalAbort", -1);
                    if (abnormalAbort == 23) {
                        abort(true, false);
                        return;
                    } else if (abnormalAbort == 21) {
                        abort(false, false);
                        return;
                    } else {
                        // Scrolls back to the item last shown in the viewer only if the presenter
                        // still has it; for example index 7 with five loaded items leaves the list
                        // where it is.
                        int currentIndex = data.getIntExtra("currentItemIndex", 0);    // Index of current item
                        if (this.mContentListPresenter.hasContentItemAt(currentIndex)) {
                            this.mActivityViewerMainBinding.recyclerView.scrollToPosition(currentIndex);
                            return;
                        }
                        return;
                    }

                default :
                    return;
            }
        }
    }

    private void initToolbar() {
        Logger.d(TAG, "initToolbar()");
        // Inflated without a parent and bound, then added to the activity's Toolbar by hand.
        View toolbarView = LayoutInflater.from(this).inflate(R.layout.layout_custom_toolbar, null);
        this.mLayoutCustomToolbarBinding = (TitleToolbarBindingBase) DataBindingUtil.bind(toolbarView);
        this.mLayoutCustomToolbarBinding.setPresenter(this.mContentListPresenter.titleToolbar);
        ((Toolbar) findViewById(R.id.toolbar)).addView(toolbarView);
    }

    private void initListView() {
        Logger.d(TAG, "initListView()");
        initThumbnailDecorator();

        // Orientation 1 is StaggeredGridLayoutManager.VERTICAL, with the decorator's column count
        // as the span count.
        this.mLayoutManager = new StaggeredGridLayoutManager(this.mThumbnailDecorator.getColumnCount(), 1);
        int itemSpacing = this.mThumbnailDecorator.getSpacing();

        this.mActivityViewerMainBinding.recyclerView.setLayoutManager(this.mLayoutManager);
        // One spacing value from the decorator is used for all three spacing arguments; index -1
        // appends the decoration after any existing ones.
        this.mActivityViewerMainBinding.recyclerView.addItemDecoration(new GridSpacingDecoration(itemSpacing, itemSpacing, itemSpacing), -1);

        ContentListPresenter presenter = this.mContentListPresenter;
        Logger.d("ContentListPresenter", "createAdapter()");
        // The adapter is built with the presenter, its activity3 and the repository singleton, and
        // is stored both on the presenter and here.
        com.samsung.android.mateagent.viewer.presentation.list.ContentListAdapter adapter =
            new com.samsung.android.mateagent.viewer.presentation.list.ContentListAdapter(presenter,
                                                                                          presenter.activity3,
                                                                                          ContentRepository.getInstance());
        presenter.mAdapter = adapter;
        this.mAdapter = adapter;
        ThumbnailDecorator thumbnailDecorator = this.mThumbnailDecorator;
        Logger2.log("ContentListAdapter", "setThumbnailDecorator");
        // The thumbnail decorator is handed to the adapter through its analytics field.
        adapter.analytics = thumbnailDecorator;
        this.mActivityViewerMainBinding.recyclerView.setAdapter(this.mAdapter);

        RecyclerView recyclerView = this.mActivityViewerMainBinding.recyclerView;

        // Cleared first so that only the listener added below reacts to scrolling.
        recyclerView.clearOnScrollListeners();

        this.mActivityViewerMainBinding.recyclerView.setBackgroundColor(getColor(R.color.viewer_list_background_color));

        this.mActivityViewerMainBinding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A non-zero top on the first attached child means the grid is scrolled away from
                // its start. In that case the button is shown, and on idle (state 0) a hide is
                // scheduled 5000 ms later; while dragging or settling, pending hides are
                // cancelled. At the exact top the button is set to GONE (8).
                View firstVisibleItem = ContentListActivity.this.mActivityViewerMainBinding.recyclerView.getChildAt(0);
                if (firstVisibleItem != null) {
                    if (firstVisibleItem.getTop() != 0) {
                        ContentListActivity.this.mGoToTopButton.setVisibility(View.VISIBLE);
                        // hide the button a while after scrolling stops
                        if (newState == 0) {
                            ContentListActivity.this.mHandler.sendEmptyMessageDelayed(11, GO_TO_TOP_DISAPPEAR_DELAY);
                        } else {
                            ContentListActivity.this.mHandler.removeMessages(11);
                        }
                    } else {
                        ContentListActivity.this.mGoToTopButton.setVisibility(8);
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                View firstVisibleItem = ContentListActivity.this.mActivityViewerMainBinding.recyclerView.getChildAt(0);
                if (firstVisibleItem != null) {
                    if (firstVisibleItem.getTop() != 0) {
                        ContentListActivity.this.mGoToTopButton.setVisibility(View.VISIBLE);
                        // Paging fires only when at least one item exists, no load is in progress,
                        // and the last item is fully visible in some column.
                        if (ContentListActivity.this.mContentListPresenter.hasContentItemAt(0) &&
                                !ContentListActivity.this.mContentListPresenter.isLoading()
                                && ContentListActivity.this.isAtEndOfList()) {
                            ContentListActivity.this.mContentListPresenter.loadMore2();
                        }
                    } else {
                        ContentListActivity.this.mGoToTopButton.setVisibility(8);
                    }
                }
            }
        });
    }

    private void initThumbnailDecorator() {
        Logger.d(TAG, "initThumbnailDecorator()");
        int contentParentWidth = getScreenWidth();
        ContentListPresenter presenter = this.mContentListPresenter;
        Logger.d("ContentListPresenter", "getThumbnailColCount: " + presenter.spanCount);
        int spanCount = presenter.spanCount;
        // The spacing dimension is truncated to whole pixels.
        int itemSpacing = (int) getResources().getDimension(R.dimen.thumbs_item_spacing);
        this.mThumbnailDecorator = new GridThumbnailDecorator(contentParentWidth, spanCount, itemSpacing);
    }

    private boolean isAtEndOfList() {
        // The last adapter position, compared with each column's last completely visible position.
        // For example, with 20 items and 2 spans returning [18, 19], column 1 matches 19, so the
        // result is true.
        int totalItemCount = this.mLayoutManager.getItemCount() - 1;
        int spanCount = this.mLayoutManager.getSpanCount();
        // last completely visible item position of each span
        int[] findLastVisibleItemPositions = this.mLayoutManager.findLastCompletelyVisibleItemPositions(new int[spanCount]);
        for (int i2 = 0; i2 < spanCount; i2++) {
            if (totalItemCount == findLastVisibleItemPositions[i2]) {
                return true;
            }
        }
        return false;
    }

    private void initNoNetworkView() {
        Logger.d(TAG, "initNoNetworkView()");
        ((Button) findViewById(R.id.stub_no_network).findViewById(R.id.no_network_retry_btn)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The retry button in the no-network stub reloads through the presenter.
                        ContentListActivity.this.mContentListPresenter.refresh();
                    }
                });
    }

    private void initGoToTopButton() {
        Logger.d(TAG, "initGoToTopButton()");
        // The button's rootView is laid over the whole content area as an extra content view,
        // matching the parent in both directions.
        this.mGoToTopButton = new com.samsung.android.mateagent.viewer.presentation.widgets.GoToTopButton(this);
        this.mGoToTopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ContentListActivity.this.goToTop();
            }
        });
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                        .MATCH_PARENT);
        addContentView(this.mGoToTopButton.rootView, layoutParams);
    }

    private void registerMediator() {
        // The null check makes repeated calls register only once; unregisterMediator resets it.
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

    private void goToTop() {
        Logger.d(TAG, "goToTop()");
        this.mActivityViewerMainBinding.recyclerView.smoothScrollToPosition(-10);
    }

    public void launchDetailViewer(int selectedItemIndex) {
        Logger.d(TAG, "launchDetailViewer()");
        Intent intent;
        // While exclusiveFirstTime is set, the helper is opened first with the selected index. Its
        // RESULT_OK comes back as REQUEST_EX_HELPER, which marks first time shown and calls this
        // method again.
        if (this.mContentListPresenter.exclusiveFirstTime) {
            Logger.d(TAG, "launchExHelper");
            intent = new Intent(this, HelpForExclusiveContentActivity.class);
            intent.putExtra("selectedItemIndex", selectedItemIndex);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, REQUEST_EX_HELPER);
        } else {
            Logger.d(TAG, "launchDetailViewer");
            intent = new Intent(this, ContentViewerActivity.class);
            intent.putExtra("selectedItemIndex", selectedItemIndex);
            // Service type, id, serial number and name come from the ContentsServiceInfo
            // singleton, not from this activity's intent.
            intent.putExtra("svcType", ContentsServiceInfo.getInstance().mServiceType);
            intent.putExtra("svcId", ContentsServiceInfo.getInstance().mServiceId);
            intent.putExtra("serialNo", ContentsServiceInfo.getInstance().serialNo);
            intent.putExtra("svcName", ContentsServiceInfo.getInstance().mServiceName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, REQUEST_DETAIL_VIEWER);
        }
    }

    public void showNeedUpdateApp(boolean force) {
        Logger.d(TAG, "showNeedUpdateApp - isRequired: " + force);
        // force picks the required-update dialog over the optional one.
        mViewerDialogHost.createDialog(
                force ? ViewerDialogHost.DIALOG_TYPE.NEED_UPDATE_VERSION_REQUIRED
                        : ViewerDialogHost.DIALOG_TYPE.NEED_UPDATE_VERSION)
                .show();
    }

    public void showContentsExpiredDialog() {
        Logger.d(TAG, "showContentsExpiredDialog()");
        mViewerDialogHost.createDialog(ViewerDialogHost.DIALOG_TYPE.CONTENTS_EXPIRED).show();
    }

    public void showContentsUnavailableDialog() {
        Logger.d(TAG, "showServiceUnavailableDialog()");
        mViewerDialogHost.createDialog(ViewerDialogHost.DIALOG_TYPE.SERVICE_UNAVAILABLE).show();
    }

    public void showNoContentsDialog() {
        Logger.d(TAG, "showNoContentsDialog()");
        mViewerDialogHost.createDialog(ViewerDialogHost.DIALOG_TYPE.NO_CONTENT).show();
    }

    private int getScreenWidth() {
        Logger.d(TAG, "getScreenWidth()");
        boolean showNavibar = false;
        // The navigation bar width is subtracted only if the device has one and the last reported
        // visibility flags are 0. For example, a real width of 2220 minus a bar of 144 gives 2076.
        if (DeviceInfo2.hasNavigationBar() && this.mNavibarStatus == 0) {
            showNavibar = true;
        }
        int naviBarWidth = 0;
        if (showNavibar) {
            naviBarWidth = DeviceInfo2.getNavigationBarWidth(getWindowManager(), true);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full display size including system decorations, which is why
        // the bar width is removed by hand.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels - naviBarWidth;
    }

    public void updateStaggeredGridSpanCount(int spanCount) {
        Logger.d(TAG, "updateStaggeredGridSpanCount - spanCount: " + spanCount);
        // The count is read back from the decorator so the layout manager matches whatever the
        // decorator stores. Unlike updateScreenInfoWithNaviBar, items are not rebound here.
        this.mThumbnailDecorator.setColumnCount(spanCount);
        this.mLayoutManager.setSpanCount(this.mThumbnailDecorator.getColumnCount());
    }

    @Override
    public void onRecoverCompleted(int syncCompleteType, int syncResult) {
        Logger.d(TAG, "onRecoverComplete()");
        // Finishes on any recovery completion, whatever the sync type or result.
        finish();
    }

    @Override
    public void onContentUpdateCompleted(boolean isNewInstallation) {
        // do nothing
    }

    @Override
    public void onServiceRemoved(Object serviceInfo) {
        Logger.d(TAG, "onServiceRemoved()");
        finish();
    }

    @Override
    public void onSetupWizardDestroyed() {
        Logger.d(TAG, "onSetupWizardDestroyed()");
        finish();
    }

    @Override
    public void onNewInstallRequested(Object intentData) {
        // do nothing
    }

    /**
     * This screen never reports a setup in progress or setup data to the mediator.
     */
    @Override
    public AccessoryData getSetupOngoingData() {
        return null;
    }

    @Override
    public boolean isSetupOngoing() {
        return false;
    }

    /**
     * Received on RxBus's trampoline thread and handled entirely by the base class.
     */
    @Override
    @Subscribe(thread = EventThread.TRAMPOLINE)
    public void onReceiveStatus(ItemListHolder itemListHolder) {
        super.onReceiveStatus(itemListHolder);
    }

    public void hideGoToTop() {
        // Uses INVISIBLE (4), not GONE, matching the handler's delayed hide.
        this.mGoToTopButton.setVisibility(4);
    }

    /**
     * Static and holding only a weak reference, so delayed hide messages still queued do not keep
     * a destroyed activity alive.
     */
    static final class MessageHandler extends Handler {
        private Logger mLogUtil;
        private final WeakReference<ContentListActivity> activityRef;

        MessageHandler(ContentListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.mLogUtil = new Logger();
        }

        @Override
        public final void handleMessage(Message msg) {
            ContentListActivity activity = this.activityRef.get();

            // The activity has been collected, so the message is dropped.
            if (activity == null) {
                Logger.d(ContentListActivity.TAG, "activity is null");
                return;
            }

            // Only what code 11, the code the scroll listener posts, is acted on; others are
            // logged as errors.
            if (msg.what != 11) {
                Logger.e(ContentListActivity.TAG, "Unknown Message: " + msg.what);
            } else {
                Logger.d(ContentListActivity.TAG, "MESSAGE_TYPE_GO_TO_TOP_BUTTON_DISAPPEAR");
                // onDestroy nulls the button while a delayed message may still be queued, hence
                // the null check.
                if (activity.mGoToTopButton != null) {
                    activity.mGoToTopButton.setVisibility(4);
                }
            }
        }
    }
}
