package com.samsung.android.mateagent.mediator;

/**
 * Following Mediator provides functions that shared with all components
 */
public interface RecoverMediator {

    /**
     * The hub forwards both integers unchanged to every registered RecoverMediator.
     */
    void onRecoverCompleted(int result, int applyingStatus);
}
