/*
 * Lets an owner hear when the theme service connects, disconnects or times out.
 */
package com.samsung.android.mateagent.contentLoading.theme;

public interface ServiceConnectionListener {
    void onServiceConnected();
    void onServiceDisconnected();
    void onTimeout();
}
