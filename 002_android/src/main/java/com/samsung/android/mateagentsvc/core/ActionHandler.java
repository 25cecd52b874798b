package com.samsung.android.mateagentsvc.core;

import android.os.Bundle;
import android.util.SparseArray;

import com.samsung.android.matecommon.BundleHandler;
import com.samsung.android.matecommon.library.util.ListUtil;

import java.util.List;

public abstract class ActionHandler {
    public ServiceHub owner;
    protected boolean legacyMode = false;
    public final SparseArray<BundleHandler> handlers = new SparseArray<>();
    public final SparseArray<List<Integer>> handlerIds = new SparseArray<>();

    protected ActionHandler() {
    }

    public Bundle dispatch(int action, Bundle bundle, int accessibility, int uid) {
        BundleHandler handler = handlers.get(action);
        if (null != handler) {
            return handler.execute(bundle, accessibility, (!legacyMode) ? uid : action);
        }
        return null;
    }

    protected ActionHandler register(int action, BundleHandler handler, int... svcIds) {
        handlers.put(action, handler);
        if (svcIds != null && svcIds.length > 0) {
            if (handlers.get(action) != null)
                handlerIds.append(action, ListUtil.toIntegerList(svcIds));
        }
        return this;
    }

    protected ActionHandler registerAll(BundleHandler handler, int... actions) {
        if (actions.length > 0) {
            for (int action : actions) {
                handlers.put(action, handler);
            }
        }
        return this;
    }
}
