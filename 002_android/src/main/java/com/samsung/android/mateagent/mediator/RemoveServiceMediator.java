package com.samsung.android.mateagent.mediator;

/**
 * Following Mediator provides functions that shared with all components
 */
public interface RemoveServiceMediator {

    /**
     * The hub reports true if any registered mediator returns true.
     */
    boolean isRemoveServiceRunning();
}
