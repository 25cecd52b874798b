/*
 * ActionHandler subclass holding a secure store fixed at construction and an item source that
 * callers assign directly.
 */
package com.samsung.android.mateagentsvc.callback;

import com.samsung.android.mateagentsvc.core.ActionHandler;
import com.samsung.android.matecommon.service.client.SecureStore;

public final class ItemHandler extends ActionHandler {
    public ItemSource itemSource;
    public final SecureStore storage;

    public ItemHandler(SecureStore store) {
        this.storage = store;
    }
}
