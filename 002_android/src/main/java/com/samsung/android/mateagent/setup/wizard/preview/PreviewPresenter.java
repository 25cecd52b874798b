/*
 * Keeps the preview URL taken from InitDataState events on the bus and hands it to the view
 * through getUrl; the constructor registers itself with the view, and every lifecycle callback is
 * empty.
 */
package com.samsung.android.mateagent.setup.wizard.preview;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.samsung.android.mateagent.setup.datasource.model.InitDataState;
import com.samsung.android.matecommon.library.util.Logger;

public class PreviewPresenter implements Preview.Presenter {
    private final Logger mLogUtil;
    /**
     * Null until the first InitDataState arrives; each later event overwrites it, with null as
     * well.
     */
    private String url;
    public Preview.View view;

    public PreviewPresenter(Preview.View view, Logger logUtil) {
        this.view = view;
        this.view.setPresenter(this);
        this.mLogUtil = logUtil;
    }

    @Subscribe(thread = EventThread.TRAMPOLINE)
    public void onDataReceived(InitDataState initDataState) {
        Logger.debug("PreviewPresenter", "onDataReceived() " + Logger.abbreviateString(initDataState.toString()));
        // Only previewUrl is kept; the other fields of the event are used only for the log line.
        this.url = initDataState.previewUrl;
    }

    @Override
    public final String getUrl() {
        return url;

    }

    @Override
    public final void start() { }

    @Override
    public final void destroy2() { }

    @Override
    public final void refresh() { }

    @Override
    public final void reset() { }

    @Override
    public final void setBusy(boolean busy) { }

    @Override
    public final void pause() { }

    @Override
    public final void resume() { }
}
