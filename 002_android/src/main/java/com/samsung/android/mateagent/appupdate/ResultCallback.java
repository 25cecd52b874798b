/*
 * Receives the true or false outcome of an install or update check.
 */
package com.samsung.android.mateagent.appupdate;

public interface ResultCallback {

    void onResult(boolean paramBoolean);

}
