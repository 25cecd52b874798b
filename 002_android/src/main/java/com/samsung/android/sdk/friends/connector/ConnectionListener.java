/*
 * Binding callbacks; onBound's flag is true for every bind after the first.
 */
package com.samsung.android.sdk.friends.connector;

public interface ConnectionListener {
    void onBound(boolean reconnected);

    void onDisconnected();
}
