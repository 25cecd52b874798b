package com.samsung.android.mateagent.ui.listener;

import android.view.View;

/**
 * Click listener of a binding: a click on any view it is set on is reported to the binding's
 * callback with the id the listener was built with, so one onItemClick can tell the views apart.
 */
public final class PositionClickListener implements View.OnClickListener {

    private final OnPositionClickCallback callback;
    private final int position;

    public PositionClickListener(OnPositionClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        callback.onItemClick(position);
    }

    public interface OnPositionClickCallback {
        void onItemClick(int position);
    }
}
