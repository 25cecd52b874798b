/*
 * Callbacks an accessory event type implements: show, detach and attach-state change.
 */
package com.samsung.android.mateagent.common.event;

public interface AccEventListener{
    void show();

    void detach();

    void onAttachStateChanged(boolean isAttached);
}
