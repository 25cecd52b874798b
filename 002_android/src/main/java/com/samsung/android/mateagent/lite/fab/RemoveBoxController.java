/*
 * Answers visibility and hit-test questions about a remove-box layout. Its hideAction hides the
 * layout and then runs any pendingAction once.
 */
package com.samsung.android.mateagent.lite.fab;

import android.view.View;

import com.samsung.android.matecommon.library.util.Logger;

public final class RemoveBoxController {
    private final Logger mLogUtil;
    LiteFabRemoveBoxLayout removeBoxLayout;

    public RemoveBoxController(LiteFabRemoveBoxLayout removeBoxLayout, Logger logger) {
        this.removeBoxLayout = removeBoxLayout;
        this.mLogUtil = logger;
    }

    public final boolean isOpened() {
        return this.removeBoxLayout.getVisibility() == View.VISIBLE;
    }

    private void getLocationOnScreen(int[] location) {
        removeBoxLayout.getLocationOnScreen(location);
    }

    /**
     * All edges count as inside: for a box at (100, 200) sized 50x40, both (100, 200) and (150,
     * 240) are inside.
     */
    public final boolean containsPoint(int x, int y) {
        int[] tempLocation = new int[2];
        getLocationOnScreen(tempLocation);
        int left = tempLocation[0];
        int top = tempLocation[1];
        int width = removeBoxLayout.getWidth();
        int height = removeBoxLayout.getHeight();
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    Runnable pendingAction = null;
    Runnable hideAction = new Runnable() {
        @Override
        public final void run() {
            removeBoxLayout.setVisibility(View.GONE);
            if (pendingAction != null) {
                pendingAction.run();
                // Cleared after it runs, so the same action cannot fire again on a later hide.
                pendingAction = null;
            }
        }
    };
}
