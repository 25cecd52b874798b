/*
 * Callback that reports connection state changes and error changes separately.
 */
package com.samsung.android.mateagent.interact.connection;

public interface StateListener {

    void onStateChanged(int state);

    void onErrorChanged(int error);
}
