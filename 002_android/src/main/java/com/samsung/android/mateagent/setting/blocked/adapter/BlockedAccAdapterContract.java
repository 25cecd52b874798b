/*
 * Groups the two sides of the blocked-accessory list adapter: a view that takes an item click
 * listener, and a model that sets, removes, counts and refreshes BlockedAccItem entries.
 */
package com.samsung.android.mateagent.setting.blocked.adapter;

import java.util.List;

public final class BlockedAccAdapterContract {

    public interface View {

        void setOnItemClickListener(OnItemClickListener itemClickListener);

    }

    public interface Model {

        void refresh();

        void setItems(final List<BlockedAccItem> items);

        void removeItem(final BlockedAccItem item);

        int getItemCount();

    }
}
