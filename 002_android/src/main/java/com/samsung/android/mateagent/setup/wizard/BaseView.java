package com.samsung.android.mateagent.setup.wizard;

/**
 * View side of a setup wizard page; the presenter hands itself over with setPresenter.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
