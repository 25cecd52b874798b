/*
 * Presenter for the permission step, holding one LegalState whose three need flags are filled from
 * LegalState events on the bus and read by the view through the is...Required methods. The
 * constructor hands itself to the view, so the view has its presenter before it builds its layout.
 * submit marks the state as permission-checked and posts that same object on the bus. The
 * lifecycle callbacks do nothing apart from start logging.
 */
package com.samsung.android.mateagent.setup.wizard.permission;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.samsung.android.mateagent.bus.BusManager;
import com.samsung.android.mateagent.setup.wizard.legal.LegalState;
import com.samsung.android.matecommon.library.util.Logger;

public class PermissionPresenter implements Permission.Presenter {
    private final Logger mLogUtil;
    public Permission.View view;

    /**
     * Owned object: incoming events update its fields instead of replacing it, so the object
     * submit posts carries the last flags received.
     */
    private LegalState legalState;

    public PermissionPresenter(Permission.View view, Logger logUtil) {
        this.view = view;
        this.view.setPresenter(this);
        this.legalState = new LegalState();
        this.mLogUtil = logUtil;
    }

    @Override
    public final void submit() {
        this.legalState.checkPermission = true;
        BusManager.post(this.legalState);
    }

    @Override
    public final boolean isStorageRequired() {
        return this.legalState.needStoragePermission;
    }

    @Override
    public final boolean isPhoneRequired() {
        return this.legalState.needPhonePermission;
    }

    @Override
    public final boolean isLocationRequired() {
        return this.legalState.needLocationPermission;
    }

    @Subscribe(thread = EventThread.TRAMPOLINE)
    public void onDataReceived(LegalState legalState) {
        Logger.verbose("PermissionPresenter", "onDataReceived() " + legalState);
        this.legalState.needStoragePermission = legalState.needStoragePermission;
        this.legalState.needPhonePermission = legalState.needPhonePermission;
        this.legalState.needLocationPermission = legalState.needLocationPermission;
    }

    @Override
    public final void start() {
        Logger.debug("PermissionPresenter", "start");
    }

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
