/*
 * A process-wide singleton that passes a stop code to registered Consumer<Integer> listeners. When
 * it is first created, the given EventReceiver fills its @InjectField fields, such as launcher. A
 * stop with retention false calls every listener once, newest first, then clears the list.
 * Listeners must therefore register again to hear a later stop. A stop with retention true returns
 * at once and keeps all listeners.
 */
package com.samsung.android.mateagent.lite;

import com.samsung.android.mateagent.util.handler.EventReceiver;
import com.samsung.android.mateagent.util.handler.InjectField;
import com.samsung.android.matecommon.library.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class LiteDetachNotifier {
    public int mStopCode;
    private static LiteDetachNotifier instance;
    public final List<LiteServiceEntry> services = new ArrayList<>();
    private final List<Consumer<Integer>> listeners = new ArrayList<>();

    private LiteDetachNotifier(EventReceiver receiver) {
        // Injection runs inside the constructor, so launcher is already set when getInstance
        // returns.
        receiver.onEvent(this);
    }

    public static LiteDetachNotifier getNotifier(EventReceiver receiver) { return getInstance(receiver); }

    /**
     * The receiver is used only on the first call. Later calls return the existing instance and
     * ignore the argument.
     */
    public static synchronized LiteDetachNotifier getInstance(EventReceiver receiver) {
        if(null == instance) {
            instance = new LiteDetachNotifier(receiver);
        }

        return instance;
    }

    @InjectField
    public LiteLauncher launcher;

    public final void stop(int stopCode, boolean retention) {
        Logger.verbose("lite_LiteManager", "stop %d", stopCode);

        if(retention) {
            return ;
        }

        // Iterates from the end, so a listener that unregisters itself inside accept does not
        // shift the entries still to be visited.
        for(int i = listeners.size()-1 ; i >= 0 ; --i)
            listeners.get(i).accept(stopCode);

        listeners.clear();
        mStopCode = 0;
    }

    public final void closeSplashView(int stopCode, boolean retention) { stop(stopCode, retention); }

    public final void register2(Consumer<Integer> l) {
        Logger.debug("lite_LiteManager", "register() size %d, %s", listeners.size(), l);

        // contains uses equals, so the same Consumer instance is stored only once. Separately
        // created lambdas count as distinct entries.
        if(!listeners.contains(l))
            listeners.add(l);
    }

    public final void unregister2(Consumer<Integer> l, boolean clear) {
        Logger.debug("lite_LiteManager", "unregister() size %d, %s", listeners.size(), l);
        // Removing a listener that is not registered leaves the list unchanged.
        listeners.remove(l);

        if(clear)
            mStopCode = 0;
    }
}
