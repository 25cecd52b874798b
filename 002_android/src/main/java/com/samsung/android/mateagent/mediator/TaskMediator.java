package com.samsung.android.mateagent.mediator;

/**
 * Following Mediator provides functions that shared with all components
 */
public interface TaskMediator {

    /**
     * The hub treats a task as locked when any mediator returns true here.
     */
    boolean isLocked(Object taskType);

    void stateChanged(Object taskType);
}
