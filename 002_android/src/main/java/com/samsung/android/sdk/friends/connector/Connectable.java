/*
 * Contract for types that bind to a service; connect() reports success.
 */
package com.samsung.android.sdk.friends.connector;

public interface Connectable {
    boolean connect();
}
