package com.samsung.android.mateagent.util.context;

import android.content.Context;

/**
 * Process-wide holder of the agent's Context: AgentApp stores itself here when it is created, and
 * code without a Context of its own reads it back through getContext.
 */
public final class AppContextHolder {
    private static Context sContext;

    private AppContextHolder() {
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * Returns null until setContext has run.
     */
    public static Context getContext() {
        return sContext;
    }
}
