/*
 * Base for use cases that start work which must be released. Subclasses register each releasable
 * through addDisposable, and one dispose call releases them all in the order added.
 */
package com.samsung.android.mateagent.viewer.domain.usecase;

import com.samsung.android.mateagent.viewer.support.Releasable;

import java.util.ArrayList;

public abstract class DisposableUseCase {

    private ArrayList<Releasable> disposables = new ArrayList<>();

    protected final void addDisposable(Releasable disposable) {
        this.disposables.add(disposable);
    }

    public final void dispose() {
        this.disposables.forEach(Releasable::dispose);
        // Clearing lets the same use case keep working: later additions start a fresh list, and
        // entries already released are not released again.
        this.disposables.clear();
    }

}
