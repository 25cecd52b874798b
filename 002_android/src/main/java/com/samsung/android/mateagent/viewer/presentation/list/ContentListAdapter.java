/*
 * Supplies a staggered-grid RecyclerView with one cell per item in the data source, followed by a
 * single loading footer. The constructor subscribes to the data source, so a clear redraws
 * everything and each addition inserts one cell at the tail. A content bind puts a DefaultContent
 * into the generated binding, sizes its thumbnail through the decorator, records its position and
 * sets an accessibility label. The footer's height follows the loadingMore flag. A tap passes the
 * presenter's connection and loading checks, then asks the content to dispatch a callback that
 * opens the detail viewer at that position.
 */
package com.samsung.android.mateagent.viewer.presentation.list;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.binding.ContentItemBinding;
import com.samsung.android.mateagent.viewer.support.AccessibilityUtil;
import com.samsung.android.mateagent.viewer.support.ThumbnailDecorator;
import com.samsung.android.mateagent.viewer.data.ContentsDataSource;
import com.samsung.android.mateagent.viewer.data.ContentsObserver;
import com.samsung.android.mateagent.viewer.presentation.model.Content;
import com.samsung.android.mateagent.viewer.presentation.model.DefaultContent;
import com.samsung.android.matecommon.library.util.Logger2;

final class ContentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Applies per-item sizing to each bound item's thumbnail logic; it must be assigned before the
     * first content cell binds, because onBindViewHolder calls it without a null check.
     */
    ThumbnailDecorator analytics;
    ContentListActivity activity;
    ContentsDataSource dataSource;
    private ContentListPresenter presenter;
    /**
     * When true the footer is bound at its dimension height, otherwise at height 0; it starts
     * false, so the footer stays collapsed until toggleLoadingUi(true) runs.
     */
    private boolean loadingMore;

    ContentListAdapter(ContentListPresenter presenter, ContentListActivity activity, ContentsDataSource dataSource) {
        Logger2.debug("ContentListAdapter", "ContentListAdapter - constructor");
        this.presenter = presenter;
        this.activity = activity;
        this.dataSource = dataSource;
        dataSource.addListener(new ContentsObserver(this, new ContentsDataSource.DataChangeListener() {
            @Override
            public void onCleared() {
                Logger2.info("ContentListAdapter", "onCleared");
                notifyDataSetChanged();
            }

            @Override
            public void onAdded() {
                // Treats each onAdded as one item appended at the end, so each appended item needs
                // its own callback. With 5 items after the add, index 4 is inserted and the footer
                // moves from 4 to 5.
                int tailMinOneIdx = ContentListAdapter.this.dataSource.getCount() - 1;
                notifyItemRangeInserted(tailMinOneIdx, 1);
            }
        }));
        loadingMore = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == 0) {
            View listItemView = LayoutInflater.from(context).inflate(R.layout.layout_images_list_item, parent, false);
            return new ImageViewHolder(listItemView);
        }
        View bottomView = LayoutInflater.from(context).inflate(R.layout.layout_bottom_loading, parent, false);
        return new LoadingViewHolder(bottomView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Logger2.debug("ContentListAdapter", "onBindViewHolder - position: " + position);

        if (getItemViewType(position) == 0) {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

            Content data = dataSource.getItem(position);
            analytics.applySize(data.getLogic());

            // The cast requires every item in the source to be a DefaultContent, which is what
            // ContentFactory builds.
            imageViewHolder.binding.setContent((DefaultContent) data);
            imageViewHolder.binding.clickView.setOnClickListener(view -> onContentClick(position, data, view));

            imageViewHolder.binding.executePendingBindings();

            final DefaultContent content = imageViewHolder.binding.getContent();
            if (content != null) {
                content.position = position;
                final View thumbnailView = imageViewHolder.binding.thumbnailView;
                // Art book cells get a label made of two string resources around an ordinal of
                // position + 1, so position 0 passes 1.
                if (content.isArtBook()) {
                    thumbnailView.setContentDescription(thumbnailView.getContext().getString(R.string.viewer_view_string)
                            + AccessibilityUtil.getOrdinalSuffix(position + 1)
                            + thumbnailView.getContext().getString(R.string.viewer_string_image));
                } else {
                    // Other cells are labelled from their download status, which reads videoLogic;
                    // ContentFactory sets videoLogic for every content that is not an art book.
                    AccessibilityUtil.setAccessibilityDescription(thumbnailView, content.getDownloadStatus(), position);
                }
            }

        } else {
            final LoadingViewHolder bottomHolder = (LoadingViewHolder) holder;

            Logger2.debug("ContentListAdapter", "onBindLoadingViewItem");
            final android.view.ViewGroup.LayoutParams tempLayoutParams = bottomHolder.view.getLayoutParams();
            // The cast requires a StaggeredGridLayoutManager, and full span stretches the footer
            // across all columns.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) tempLayoutParams;
            layoutParams.setFullSpan(true);
            int bottomViewHeight = (int) bottomHolder.view.getContext().getResources().getDimension(R.dimen.imageviewer_list_loading_view_height);
            // Height 0 hides the footer but keeps its slot, so item counts and positions do not
            // change when loading starts or stops.
            layoutParams.height = loadingMore ? bottomViewHeight : 0;
            bottomHolder.view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Ignores the tap when the presenter reports no connection or an ongoing load. Otherwise
     * setClickCallback makes the content call at most one callback method, chosen by its art book
     * or download state. Each of the five overrides opens the detail viewer at the tapped
     * position.
     */
    private void onContentClick(final int position, final Content data, View view) {
        Logger2.debug("ContentListAdapter", "setOnClickListener position: " + position);
        if (!presenter.checkConnectionStatus()) {
            Logger2.debug("ContentListAdapter", "setOnClickListener - network is disconnected.");
            return;
        }

        if (presenter.isLoading()) {
            Logger2.debug("ContentListAdapter", "setOnClickListener - mPresenter is loading.");
            return;
        }

        data.setClickCallback(new Content.ClickCallback() {
            @Override
            public void onArtBook() {
                Logger2.debug("ContentListAdapter", "onArtBook");
                activity.launchDetailViewer(position);
            }

            @Override
            public void onVideoDownloadNeeded() {
                Logger2.debug("ContentListAdapter", "onVideoDownloadedNeeded");
                activity.launchDetailViewer(position);
            }

            @Override
            public void onVideoDownloading() {
                Logger2.debug("ContentListAdapter", "onVideoDownloading");
                activity.launchDetailViewer(position);
            }

            @Override
            public void onVideoDownloaded() {
                Logger2.debug("ContentListAdapter", "onVideoDownloaded");
                activity.launchDetailViewer(position);
            }

            @Override
            public void onVideoDownloadPaused() {
                Logger2.debug("ContentListAdapter", "onVideoDownloadPaused");
                activity.launchDetailViewer(position);
            }
        });
    }

    /**
     * An empty source still yields 1, so the footer at position 0 is always present.
     */
    @Override
    public int getItemCount() {
        // one extra slot for the loading footer
        return dataSource.getCount() + 1;
    }

    /**
     * With 3 items the count is 4: positions 0 to 2 return 0 and position 3 returns 1.
     */
    @Override
    public int getItemViewType(int position) {
        // the last position is the loading footer
        return position == getItemCount() -1 ? 1 : 0;
    }

    /**
     * Posts the change through a Handler on the calling thread's Looper, so the flag update and
     * footer refresh run on a later pass of that loop rather than inside this call. The calling
     * thread must have a Looper.
     */
    final void toggleLoadingUi(boolean active) {
        Logger2.debug("ContentListAdapter", "toggleMoreImagesLoadingUi");
        new Handler().post(() -> setLoadingMore(active));
    }

    /**
     * Only the footer cell is rebound, and its bind reads loadingMore to pick the new height.
     */
    private void setLoadingMore(boolean isVisible) {
        loadingMore = isVisible;
        notifyItemChanged(getItemCount() - 1);
    }

    final class ImageViewHolder extends RecyclerView.ViewHolder {
        ContentItemBinding binding;

        ImageViewHolder(View itemView) {
            super(itemView);
            binding = (ContentItemBinding) DataBindingUtil.bind(itemView);
        }
    }

    final class LoadingViewHolder extends RecyclerView.ViewHolder {
        View view;

        LoadingViewHolder(View itemView) {
            super(itemView);
            view = itemView;
        }
    }
}
