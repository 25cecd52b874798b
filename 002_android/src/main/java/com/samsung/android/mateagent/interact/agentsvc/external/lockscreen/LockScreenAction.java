/*
 * Action handler for one registered action id that starts the lock screen when it has an owner,
 * run between optional before and after callbacks.
 */
package com.samsung.android.mateagent.interact.agentsvc.external.lockscreen;

import android.os.Bundle;

import com.samsung.android.mateagent.lockscreen.LockScreenStarter;
import com.samsung.android.mateagentsvc.core.ActionHandler;
import com.samsung.android.matecommon.BundleHandler;
import com.samsung.android.matecommon.library.util.Logger2;

public final class LockScreenAction extends ActionHandler implements BundleHandler {
    private final Runnable beforeAction;
    private final Runnable afterAction;

    public LockScreenAction(final Runnable beforeAction, final Runnable afterAction) {
        register(2162690, this, new int[0]);
        legacyMode = true;
        this.beforeAction = null;
        this.afterAction = null;
    }

    @Override
    public final Bundle execute(Bundle arg, int value, int actionId) {
        // Both callbacks run whether or not the lock screen starts; a missing owner only skips the
        // start and logs a warning.
        if (this.beforeAction != null) {
            this.beforeAction.run();
        }

        if (owner == null) {
            Logger2.warn("LockScrActG", "container is null");
        }

        else {
            LockScreenStarter.startLockScreen();
        }

        if (this.afterAction != null) {
            this.afterAction.run();
        }

        return null;
    }
}
