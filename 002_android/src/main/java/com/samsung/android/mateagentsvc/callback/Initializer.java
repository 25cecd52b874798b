/*
 * One-time setup step handed the action and arguments being dispatched.
 */
package com.samsung.android.mateagentsvc.callback;

import android.os.Bundle;

public interface Initializer {
    void initExecute(int action, Bundle bundle);
}
