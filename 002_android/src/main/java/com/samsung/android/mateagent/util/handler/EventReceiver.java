package com.samsung.android.mateagent.util.handler;

/**
 * Dependency injector: onEvent(target) sets the target's fields marked with InjectField to the
 * instances the receiver holds for their declared types.
 */
public interface EventReceiver {
    void onEvent(Object target);
}
