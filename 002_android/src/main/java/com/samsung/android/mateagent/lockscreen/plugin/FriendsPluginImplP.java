/*
 * Plugs a lock-screen layer into a host that loads it against the PluginLockStar interface.
 * onCreate gets a FriendsLockManagerP from the plugin context and gives it the host's context.
 * That one manager then serves as the basic manager, and its container serves as the touch
 * manager. Every other manager getter returns a new anonymous object that ignores all input, so
 * the host gets non-null managers that do nothing. onDestroy releases the manager before the base
 * class tears down.
 */
package com.samsung.android.mateagent.lockscreen.plugin;

import android.content.Context;

import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.systemui.splugins.annotations.Requires;
import com.samsung.systemui.splugins.lockstar.LockStarNotificationPreview;
import com.samsung.systemui.splugins.lockstar.PluginLockStar;
import com.samsung.systemui.splugins.lockstar.PluginLockStarAppShortcutManager;
import com.samsung.systemui.splugins.lockstar.PluginLockStarBasicManager;
import com.samsung.systemui.splugins.lockstar.PluginLockStarFaceWidgetManager;
import com.samsung.systemui.splugins.lockstar.PluginLockStarIndicationTextManager;
import com.samsung.systemui.splugins.lockstar.PluginLockStarNotificationManager;
import com.samsung.systemui.splugins.lockstar.PluginLockStarStatusBarManager;
import com.samsung.systemui.splugins.lockstar.PluginLockStarTaskShortcutManager;
import com.samsung.systemui.splugins.lockstar.PluginLockStarTouchManager;

import java.util.ArrayList;

/**
 * Declares PluginLockStar at version 2032 as the interface this class is built against.
 */
@Requires(target = PluginLockStar.class, version = 2032)
public class FriendsPluginImplP extends BasePluginImplP {
    private static final String TAG = "FriendsPluginImplP";
    /**
     * Null until onCreate runs; before that, getBasicManager returns null and getTouchManager
     * throws NullPointerException.
     */
    private FriendsLockManagerP mManager;

    @Override
    public void onCreate(Context appContext, Context pluginContext) {
        super.onCreate(appContext, pluginContext);
        Logger2.logInfoNoFile(TAG, "onCreate()");
        // The manager is built from the plugin's own context, and the host's context is handed
        // over on the next line, so it holds both once onCreate returns.
        mManager = FriendsLockManagerP.getInstance(pluginContext);
        mManager.setSystemUiContext(appContext);
    }

    @Override
    public void onDestroy() {
        Logger2.logInfoNoFile(TAG, "onDestroy()");
        // Guards against onDestroy arriving without a successful onCreate, when mManager was never
        // assigned.
        if (mManager != null) {
            mManager.onDestroy(true);
        }
        super.onDestroy();
    }

    @Override
    public PluginLockStarBasicManager getBasicManager() {
        return mManager;
    }

    @Override
    public PluginLockStarIndicationTextManager getIndicationTextManager() {
        // Empty indication text manager
        return new PluginLockStarIndicationTextManager() {
            @Override
            public void setCallback(Callback callback) {
                //empty callback
            }
        };
    }

    @Override
    public PluginLockStarAppShortcutManager getAppShortcutManager() {
        // Empty app shortcut manager
        return new PluginLockStarAppShortcutManager() {
            @Override
            public void setCallback(Callback callback) {
                //empty callback
            }
        };
    }

    @Override
    public PluginLockStarTaskShortcutManager getTaskShortcutManager() {
        // Empty task shortcut manager
        return new PluginLockStarTaskShortcutManager() {
            @Override
            public void setCallback(Callback callback) {
                //empty callback
            }
        };
    }

    @Override
    public PluginLockStarNotificationManager getNotificationManager() {
        // Empty notification manager
        return new PluginLockStarNotificationManager() {
            @Override
            public void setCallback(Callback callback) {
                //empty callback
            }

            @Override
            public void setLockStarNotificationPreviewArray(ArrayList<LockStarNotificationPreview> array) {

            }

            @Override
            public void setLockStarNotificationView(LockStarNotificationPreview view) {

            }
        };
    }

    @Override
    public PluginLockStarStatusBarManager getStatusBarManager() {
        // Empty status bar manager
        return new PluginLockStarStatusBarManager() {
            // Padding values from the host are ignored.
            @Override
            public void setStatusBarPadding(int i, int i1) {
                // empty impl
            }

            @Override
            public void setCallback(Callback callback) {
                //empty callback
            }
        };
    }

    @Override
    public PluginLockStarFaceWidgetManager getFaceWidgetManager() {
        // Empty face widget manager
        return new PluginLockStarFaceWidgetManager() {
            @Override
            public void setCallback(Callback callback) {
                //empty callback
            }
        };
    }

    @Override
    public PluginLockStarTouchManager getTouchManager() {
        // Touch input goes to the manager's container rather than the manager itself.
        return mManager.getContainer();
    }
}
