/*
 * Callback type passed to requestLocalContents; it declares no methods.
 */
package com.samsung.android.mateagent.setting.repository;

public interface GetUiDataCallback {
}
