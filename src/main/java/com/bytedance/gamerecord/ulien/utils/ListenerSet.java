package com.bytedance.gamerecord.ulien.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Copy-on-write set of listeners.
 *
 * <p>This listener set could be used in a listener subject in a multithread
 * environment without modifying it while in iteration
 * during an active call to {@link #forEach(Action)}.
 * This could happen when the other thread adds or removes
 * a listener.
 */

class ListenerSet<T> {

    /**
     * add and remove replace this reference with a fresh unmodifiable copy, so a running forEach
     * keeps iterating the snapshot it started with. Concurrent add and remove calls must be
     * serialised by the caller, as both owners do under a lock. Otherwise one update can be lost.
     */
    protected Set<T> listeners = new HashSet<>();

    void add(T listener) {
        Set<T> r = new HashSet<>(listeners);
        r.add(listener);

        listeners = Collections.unmodifiableSet(r);
    }

    void remove(T listener) {
        Set<T> r = new HashSet<>(listeners);
        r.remove(listener);

        listeners = Collections.unmodifiableSet(r);
    }

    void forEach(Action<T> action) {
        for (T listener : listeners) {
            action.action(listener);
        }
    }

    interface Action<T> {
        void action(T listener);
    }
}
