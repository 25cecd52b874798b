/*
 * Callback that asks its owner to refresh every content item at once.
 */
package com.samsung.android.mateagent.viewer.presentation.model.logic;

public interface ContentUpdateListener {

    void updateAllContents();
}
