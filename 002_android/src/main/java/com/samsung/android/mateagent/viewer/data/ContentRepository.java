/*
 * Keeps one lazily created, process-wide list of Content items and tells registered observers when
 * it changes. addItem and clear each change the list first and then call the matching callback on
 * every observer, on the caller's thread and with no item passed, so observers read getCount and
 * getItem to see the new state. Observers are held by key: a second observer with an equal key is
 * ignored, and removeListener drops every observer whose key matches.
 */
package com.samsung.android.mateagent.viewer.data;

import com.samsung.android.mateagent.viewer.presentation.model.Content;
import com.samsung.android.matecommon.library.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Changes made directly through the public items field bypass the observer callbacks that addItem
 * and clear send.
 */
public final class ContentRepository implements ContentsDataSource {
    private static ContentRepository instance;
    public ArrayList<Content> items;
    private List<ContentsObserver> listeners;

    private ContentRepository() {
        // A copy-on-write list lets removeListener remove entries while its stream is still
        // walking the list, because that stream walks a snapshot.
        this.listeners = new CopyOnWriteArrayList();
        this.items = new ArrayList();
    }

    /**
     * Synchronized so two threads calling this first cannot each create an instance; later calls
     * return the same object.
     */
    public static synchronized ContentRepository getInstance() {
        if (instance == null) {
            instance = new ContentRepository();
        }

        return instance;
    }

    public final void clear() {
        Logger2.logVerbose("ContentsData", "clear");
        this.items.clear();
        this.listeners.forEach((observer) -> notifyCleared(observer));

    }

    private static void notifyCleared(ContentsObserver observer) {
        observer.callback.onCleared();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    /**
     * A null item throws when its id is logged, before anything is added or any observer is
     * called.
     */
    public final void addItem(Content item) {
        Logger2.logVerbose("ContentsData", "add: " + item.getItemId());
        this.items.add(item);
        this.listeners.forEach((observer) -> notifyAdded(observer));
    }

    private static void notifyAdded(ContentsObserver observer) {
        observer.callback.onAdded();
    }

    @Override
    public final Content getItem(int index) {
        // Throws IndexOutOfBoundsException when index is outside 0 to getCount() - 1.
        return this.items.get(index);
    }

    /**
     * Linear scan that returns the first item whose id matches. It returns null when no item
     * matches, including when the list is empty.
     */
    public final Content findItem(long itemId) {
        Iterator iter = this.items.iterator();

        Content item;
        do {
            if (!iter.hasNext()) {
                return null;
            }

            item = (Content) iter.next();
        } while (item.getItemId() != itemId);

        return item;
    }

    @Override
    public final void addListener(ContentsObserver observer) {
        Logger2.logVerbose("ContentsData", "enableListener");

        // Only the first observer registered for a key is kept, so registering again with the same
        // key does not replace its callback.
        if (this.listeners.stream().noneMatch((other) -> isSameListener(observer, other))) {
            Logger2.logVerbose("ContentsData", "enableListener interactors is not exist add");
            this.listeners.add(observer);
        }

    }

    private static boolean isSameListener(ContentsObserver observer, ContentsObserver other) {
        return other.key.equals(observer.key);
    }

    private static boolean matchesKey(Object key, ContentsObserver observer) {
        return observer.key.equals(key);
    }

    private void removeListenerEntry(ContentsObserver observer) {
        this.listeners.remove(observer);
    }

    @Override
    public final void removeListener(Object key) {

        this.listeners.stream().filter((observer) -> {
            return matchesKey(key, observer);
        }).forEach((observer) -> {
            removeListenerEntry(observer);
        });

        Logger2.logVerbose("ContentsData", "disableListener mInteractors size : " + this.listeners.size());
    }

    public final boolean isEmpty() {
        return this.items.size() == 0;
    }
}
