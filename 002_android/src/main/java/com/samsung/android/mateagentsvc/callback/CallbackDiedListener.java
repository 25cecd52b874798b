/*
 * Receives a callback and its cookie once that callback's hosting process has died.
 */
package com.samsung.android.mateagentsvc.callback;

public interface CallbackDiedListener<E> {
    void notifyDied(E callback, Object cookie);
}
