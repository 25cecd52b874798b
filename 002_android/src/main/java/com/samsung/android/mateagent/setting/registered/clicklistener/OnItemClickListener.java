/*
 * Receives a tap on a list row with its view and position.
 */
package com.samsung.android.mateagent.setting.registered.clicklistener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
