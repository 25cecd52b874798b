/*
 * Contract for a view that receives data of type T to display.
 */
package com.samsung.android.mateagent.setting;

public interface BaseView<T> {
    void showData(T data);
}
