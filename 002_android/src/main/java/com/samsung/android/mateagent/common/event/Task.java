/*
 * Contract EventManager queues: priority for ordering, accessory for matching, execute to run,
 * locking to hold.
 */
package com.samsung.android.mateagent.common.event;

import com.samsung.android.mateagent.model.beans.AccessoryData;

public interface Task {
    long getPriority();
    AccessoryData getAccessoryData();
    void updateState(boolean attached);
    void execute();
    boolean isLocked();

    String toString();
}
