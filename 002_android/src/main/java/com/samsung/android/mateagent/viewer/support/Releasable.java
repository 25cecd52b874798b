/*
 * Contract for objects that free their held resources in dispose.
 */
package com.samsung.android.mateagent.viewer.support;

public interface Releasable {
    void dispose();
}
