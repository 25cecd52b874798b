/*
 * Lets any implementer report itself active or inactive to JobIdleMonitor through default methods,
 * with no code of its own.
 */
package com.samsung.android.mateagent.scheduled;

public interface ComponentIdleListener {
    default void onComponentActive(Object component) {
        JobIdleMonitor.markActive(component);
    }

    default void onComponentInactive(Object component) {
        JobIdleMonitor.markInactive(component);
    }
}
