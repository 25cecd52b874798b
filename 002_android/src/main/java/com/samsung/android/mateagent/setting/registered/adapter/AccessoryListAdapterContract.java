package com.samsung.android.mateagent.setting.registered.adapter;

import com.samsung.android.mateagent.setting.registered.AccessoryListMode;
import com.samsung.android.mateagent.setting.registered.clicklistener.OnItemClickListener;
import com.samsung.android.mateagent.setting.registered.clicklistener.OnItemLongClickListener;

import java.util.List;

/**
 * Splits the list adapter into a view side, for refresh and selection, and a model side, for items
 * and check state.
 */
public final class AccessoryListAdapterContract {

    public interface View {

        void setOnItemClickListener(OnItemClickListener onItemClickListener);

        void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener);

        /**
         * Redraws one row only; use refreshList when items are added or removed.
         */
        void refreshItem(int position);

        void refreshList();

        void setAllSelected(boolean selected);
    }

    public interface Model {

        AccessoryListItem getItem(int position);

        /**
         * Counts items whose checked flag is set; isAllSelected is true exactly when this count
         * equals the number of items.
         */
        int getSelectedCount();

        boolean isAllSelected();

        List<AccessoryListItem> getSelectedItems();

        void setListMode(AccessoryListMode mode);
    }
}
