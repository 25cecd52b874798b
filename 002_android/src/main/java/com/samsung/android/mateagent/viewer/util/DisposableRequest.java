package com.samsung.android.mateagent.viewer.util;

/**
 * A pending request that dispose() cancels.
 */
public interface DisposableRequest {
    void dispose();
}
