/*
 * Binds a list of watch packages to rows. Each row shows the install path as its title, an
 * installed subtitle, and a download button for packages not yet installed. The host supplies
 * items and a setup status. A download click records the row in selectedPosition and passes the
 * item to the listener. While the status is not NONE, that row shows downloading or installing
 * progress and the other download buttons are disabled. Tapping a row body reports a selection
 * only for installed items. setSetupStatus does not refresh rows by itself.
 */
package com.samsung.android.mateagent.setting.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.mateagent.R;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.ArrayList;

public class WatchPackageListAdapter extends RecyclerView.Adapter {

    /**
     * Progress of the single download or install started from the list; any value other than NONE
     * locks the download buttons of every other uninstalled row.
     */
    public enum WatchPackageSetupStatus {
        NONE,
        DOWNLOADING,
        INSTALLING
    }

    /**
     * Callbacks to the host: onDownloadRequested comes from a row's download button, and
     * onItemSelected fires only for installed rows.
     */
    public interface WatchPackageItemSelectListener {

        void onDownloadRequested(VoWatchPackageListItem item);

        void onItemSelected(VoWatchPackageListItem item);
    }

    /**
     * Holds the four row views, looked up once from the item layout, so binding does not repeat
     * findViewById.
     */
    class WatchPackageItemViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup wholeLayout;

        private TextView titleText;

        private TextView subTitleText;

        private ImageButton downloadButton;

        public WatchPackageItemViewHolder(View itemView) {
            super(itemView);

            wholeLayout = itemView.findViewById(R.id.rl_watch_package_list_item_whole_layout);
            titleText = itemView.findViewById(R.id.tv_watch_package_list_item_title);
            subTitleText = itemView.findViewById(R.id.tv_watch_package_list_item_sub_title);
            downloadButton = itemView.findViewById(R.id.ib_watch_package_download);
        }
    }

    /**
     * Holds the caller's list by reference. It stays null until setItems, and getItemCount reports
     * zero while it is null.
     */
    private ArrayList<VoWatchPackageListItem> items;

    private Context mContext;

    private Logger mLogUtil = new Logger();

    /**
     * Optional; when null, clicks are only logged and selectedPosition is left unchanged.
     */
    public WatchPackageItemSelectListener selectListener;

    /**
     * Adapter position of the row whose download was requested, or -1 for none; binding compares
     * it with each position to pick the row that shows progress.
     */
    public int selectedPosition = -1;

    public WatchPackageSetupStatus setupStatus = WatchPackageSetupStatus.NONE;

    public WatchPackageListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_watch_package_item, parent, false);
        return new WatchPackageItemViewHolder(view);
    }


    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Only this adapter's own holder type is bound; any other holder is left untouched.
        if (!(viewHolder instanceof WatchPackageItemViewHolder)) {
            return;
        }

        final WatchPackageItemViewHolder holder = (WatchPackageItemViewHolder) viewHolder;

        // The title is the item's installPath, not a display name.
        final String title = items.get(position).installPath;

        holder.titleText.setText(title);

        if (items.get(position).installed) {
            holder.downloadButton.setVisibility(View.GONE);
        } else {
            holder.downloadButton.setImageResource(R.drawable.settings_ic_theme_download);
            holder.downloadButton.setVisibility(View.VISIBLE);
            // While a setup is running, the button on every uninstalled row is disabled; the
            // selected row is enabled again further down as a cancel button.
            if (setupStatus == WatchPackageSetupStatus.NONE) {
                holder.downloadButton.setEnabled(true);
                holder.downloadButton.setClickable(true);
            } else {
                holder.downloadButton.setEnabled(false);
                holder.downloadButton.setClickable(false);
            }
        }

        // The click handler is set even when the button is hidden, and it captures the position of
        // this bind, so it stays correct only until the row is bound again.
        holder.downloadButton.setOnClickListener(view -> onDownloadClicked(position, view));

        if (items.get(position).installed) {
            holder.subTitleText.setVisibility(View.VISIBLE);
            holder.subTitleText.setText(R.string.installed);
        } else {
            holder.subTitleText.setVisibility(View.GONE);
        }

        final VoWatchPackageListItem selectedItem = items.get(position);

        // Only installed rows react to a tap on the body; the handler is cleared otherwise so a
        // recycled view cannot keep an earlier row's listener.
        if (selectedItem.installed) {
            holder.wholeLayout.setClickable(true);
            holder.wholeLayout.setOnClickListener(view -> onItemClicked(position, selectedItem, view));
        } else {
            holder.wholeLayout.setClickable(false);
            holder.wholeLayout.setOnClickListener(null);
        }

        // 다운로드, 설치가 진행되고 있는 경우 서브 타이틀 표시 문구 변경
        if (setupStatus != WatchPackageSetupStatus.NONE && position == selectedPosition) {
            holder.subTitleText.setVisibility(View.VISIBLE);

            // Example: with DOWNLOADING and selectedPosition 2, row 2 shows an enabled cancel icon
            // and a downloading subtitle; with INSTALLING its button is hidden and the subtitle
            // reads installing.
            switch (setupStatus) {
                case DOWNLOADING:
                    holder.downloadButton.setImageResource(R.drawable.settings_ic_theme_cancel);
                    holder.downloadButton.setEnabled(true);
                    holder.downloadButton.setClickable(true);
                    holder.subTitleText.setText(R.string.viewer_image_downloading);
                    break;
                case INSTALLING:
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.subTitleText.setText(R.string.setupwizard_loading_installing);
                    break;
            }
        }
    }

    private void onDownloadClicked(int position, View view) {
        Logger.info("WatchPackageListAdapter", "Download button clicked");

        if (selectListener != null) {
            // Recorded before the callback, so a status change made inside the listener already
            // applies to this row on the next bind.
            selectedPosition = position;
            selectListener.onDownloadRequested(items.get(position));
        }
    }

    private void onItemClicked(int position, VoWatchPackageListItem selectedItem, View view) {

        Logger.info("WatchPackageListAdapter", "Whole layout clicked");

        if (selectListener != null) {
            selectListener.onItemSelected(selectedItem);
        }
    }

    /**
     * Replaces the list reference and redraws every row; later edits to the same list need another
     * notify call from the caller.
     */
    public final void setItems(ArrayList<VoWatchPackageListItem> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    /**
     * Going back to NONE clears selectedPosition so no row keeps showing progress; visible rows
     * change only when they are next bound.
     */
    public final void setSetupStatus(WatchPackageSetupStatus status) {
        setupStatus = status;
        if (status == WatchPackageSetupStatus.NONE) {
            selectedPosition = -1;
        }
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
