package com.samsung.android.mateagent.setup.wizard;

/**
 * Base contract of the setup wizard presenters. The wizard activity drives the current page's
 * presenter through it: start when the page is shown, pause and resume with the activity,
 * destroy2 when the wizard window is attached again and refresh when it is detached, reset on a
 * retry, setBusy while the wizard is busy.
 */
public interface BasePresenter {

    void start();

    void pause();

    void resume();

    /**
     * The wizard window is attached again (the activity is visible).
     */
    void destroy2();

    /**
     * The wizard window is detached (the activity went to the background).
     */
    void refresh();

    void reset();

    void setBusy(boolean busy);
}
