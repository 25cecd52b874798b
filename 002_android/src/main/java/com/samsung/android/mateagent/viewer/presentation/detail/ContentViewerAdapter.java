/*
 * Supplies the viewer's pages to a ViewPager, one per item in the ContentsDataSource. Each page
 * inflates the image layout, binds the item at its position, routes photo taps to the activity and
 * play-button clicks to the presenter, and records its PhotoView by position so the presenter can
 * read the shown bitmap. When the data source reports an add or a clear, notifyDataSetChanged
 * runs, and because getItemPosition answers POSITION_NONE, every page is rebuilt. destroyItem
 * undoes what instantiateItem set up for a page.
 */
package com.samsung.android.mateagent.viewer.presentation.detail;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.binding.VideoViewerBindingBase;
import com.samsung.android.mateagent.viewer.data.ContentsDataSource;
import com.samsung.android.mateagent.viewer.data.ContentsObserver;
import com.samsung.android.mateagent.viewer.presentation.model.Content;
import com.samsung.android.mateagent.viewer.presentation.model.DefaultContent;
import com.samsung.android.mateagent.viewer.presentation.widgets.photoview.PhotoView;
import com.samsung.android.matecommon.library.util.Logger2;

final class ContentViewerAdapter extends PagerAdapter {
    private ContentViewerActivity activity;
    ContentViewerPresenter presenter;
    ContentsDataSource contents;
    /**
     * Keyed by page position and holds only pages that are currently instantiated, because
     * destroyItem removes each entry; getPhotoView therefore returns null for pages that are off
     * screen.
     */
    private SparseArray<PhotoView> photoViews;

    ContentViewerAdapter(ContentViewerPresenter presenter, ContentViewerActivity activity, ContentsDataSource contents) {
        photoViews = new SparseArray();
        Logger2.log("ContentViewerAdapter", "ContentViewerAdapter - constructor");
        this.presenter = presenter;
        this.activity = activity;
        this.contents = contents;
        // The observer pairs this adapter with the listener, and both events simply rebuild the
        // pages.
        contents.addListener(new ContentsObserver(this, new ContentsDataSource.DataChangeListener() {
            @Override
            public final void onAdded() {
                ContentViewerAdapter.this.notifyDataSetChanged();
            }

            @Override
            public final void onCleared() {
                ContentViewerAdapter.this.notifyDataSetChanged();
            }
        }));
    }

    @Override
    public final int getCount() {
        return this.contents.getCount();
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page's root view as its key object, so an identity
        // comparison is enough.
        return view == obj;
    }

    // POSITION_NONE: pages are recreated whenever the data set changes.
    @Override
    public final int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_image_viewer, container, false);
        VideoViewerBindingBase binding = (VideoViewerBindingBase) DataBindingUtil.bind(view);
        Content item = this.contents.getItem(position);
        // The bound model must be a DefaultContent; any other Content type fails this cast with a
        // ClassCastException.
        binding.setViewerModel((DefaultContent)item);
        binding.photoView.setOnViewTapListener((view2, x, y) -> onViewTap(view2, x, y));
        // The lambda captures this position and item when the page is built; since every data
        // change rebuilds all pages, the captured pair cannot fall out of step with the data.
        binding.playButton.setOnClickListener(view1 -> onItemClick(position, item, view1));
        binding.playButton.setOnKeyListener((view1, keyCode, event) -> ContentViewerAdapter.handleKeyEvent(binding, view1, keyCode, event));
        // A page created again at the same position replaces the earlier entry.
        this.photoViews.put(position, binding.photoView);
        // Zoom is turned on only for art book items.
        binding.photoView.setZoomDisabled(!item.isArtBook());
        binding.photoView.setPresenter(this.presenter);
        container.addView(view);
        return view;
    }

    private void onViewTap(View view2, float x, float y) {
        // A tap is ignored while the presenter reports no connection; with a null presenter the
        // check is skipped and the tap goes through.
        if (this.presenter != null && !this.presenter.checkConnectionStatus()) return;
        if(this.activity != null) this.activity.toggleControllers();
    }

    private void onItemClick(int selectedIndex, Content model, @SuppressWarnings("unused") View view) {
        Logger2.log("ContentViewerAdapter", "setOnClickListener - position: " + selectedIndex);
        // Nothing happens offline; otherwise the click only installs a callback on the model.
        // Download-needed and downloaded states lead to playVideoClip2, downloading and paused
        // states lead to cancelDownloadingVideoClip2, and art book only logs.
        if(!this.presenter.checkConnectionStatus()) {
            Logger2.log("ContentViewerAdapter", "setOnClickListener - network is disconnected.");
            return;
        }
        model.setClickCallback(new Content.ClickCallback() {
            @Override
            public final void onArtBook() {
                Logger2.log("ContentViewerAdapter", "onArtBook");
            }

            @Override
            public final void onVideoDownloadNeeded() {
                Logger2.log("ContentViewerAdapter", "onVideoDownloadedNeeded");
                presenter.playVideoClip2();
            }

            @Override
            public final void onVideoDownloading() {
                Logger2.log("ContentViewerAdapter", "onVideoDownloading");
                presenter.cancelDownloadingVideoClip2();
            }

            @Override
            public final void onVideoDownloaded() {
                Logger2.log("ContentViewerAdapter", "onVideoDownloaded");
                presenter.playVideoClip2();
            }

            @Override
            public final void onVideoDownloadPaused() {
                Logger2.log("ContentViewerAdapter", "onVideoDownloadPaused");
                presenter.cancelDownloadingVideoClip2();
            }
        });
    }

    // A Tab key press (ACTION_DOWN, KEYCODE_TAB) takes the focus off the play button.
    private static boolean handleKeyEvent(VideoViewerBindingBase binding, View obj, int keyCode, KeyEvent event) {
        if (event.getAction() == 0 && keyCode == 61) {
            binding.playButton.clearFocus();
            // Returning true consumes the key, so the default handling of the Tab press does not
            // run as well.
            return true;
        }
        return false;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before the view goes, keeping photoViews limited to live pages.
        this.photoViews.remove(position);
        container.removeView((View) object);
        // Glide's clearMemory empties the whole in-memory image cache, not only this page's
        // images, each time any page is destroyed.
        Glide.get(AppContextHolder.getContext()).clearMemory();
    }

    /**
     * Returns null when the page at this position is not currently instantiated.
     */
    final PhotoView getPhotoView(int position) {
        return this.photoViews.get(position);
    }
}
