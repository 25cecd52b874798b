/*
 * Detects a tap on a view and hands its up event to clickListener. It never consumes touches, so
 * the view keeps its own handling.
 */
package com.samsung.android.mateagent.common.util;

import android.view.MotionEvent;
import android.view.View;

import java.util.function.Consumer;

public final class ContentTouchListener implements View.OnTouchListener {
    public boolean clickEnabled;
    public Consumer<MotionEvent> clickListener;
    private float downX;
    private float downY;
    private int moveCount;

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        if (!this.clickEnabled) {
            return false;
        }
        switch (ev.getAction()) {
            // Action codes 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE. A down resets
            // the start point and the move count.
            case 0:
                this.downX = ev.getX();
                this.downY = ev.getY();
                this.moveCount = 0;
                return false;
            case 1:
                float x = ev.getX();
                float y = ev.getY();
                // A tap allows at most 10 moves and a squared distance of at most 81. For example,
                // down at (100,100) and up at (106,106) gives 72, so it fires.
                if (this.moveCount <= 10 && ((this.downX - x) * (this.downX - x)) + ((this.downY - y) * (this.downY - y)) <= 81.0f) {
                    this.clickListener.accept(ev);
                    return false;
                }
                return false;
            case 2:
                this.moveCount++;
                return false;
            default:
                return false;
        }
    }
}
