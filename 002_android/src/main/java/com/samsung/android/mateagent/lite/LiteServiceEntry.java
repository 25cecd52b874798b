/*
 * An immutable holder for one service id; LiteDetachNotifier keeps a public list of these.
 */
package com.samsung.android.mateagent.lite;

public final class LiteServiceEntry {
    public final int mServiceId;

    public LiteServiceEntry(int serviceId) {
        mServiceId = serviceId;
    }
}
