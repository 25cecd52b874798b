/*
 * Receives a long press on a list row with its view and position.
 */
package com.samsung.android.mateagent.setting.registered.clicklistener;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View v, int position);
}
