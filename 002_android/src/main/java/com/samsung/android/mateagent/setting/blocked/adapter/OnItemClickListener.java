package com.samsung.android.mateagent.setting.blocked.adapter;

/**
 * Interface to listen to click event on the accessory item in blocking list
 *
 */
public interface OnItemClickListener {

    /**
     * Invoked when one of item in blocking list is clicked
     * @param item blocking item
     */
    void onItemClick(final BlockedAccItem item);
}
