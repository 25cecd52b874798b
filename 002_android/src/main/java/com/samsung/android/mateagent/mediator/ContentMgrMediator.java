package com.samsung.android.mateagent.mediator;

/**
 * Following Mediator provides functions that shared with all components
 */
public interface ContentMgrMediator {

    /**
     * The hub reports true if any registered mediator returns true.
     */
    boolean isContentMgrServiceRunning();
}
