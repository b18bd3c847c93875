/*
 * Delivers event objects to subscribers registered per event class, either on the calling thread
 * or later on the Android main thread through one shared Handler. subscribe and unsubscribe edit a
 * weakly keyed map from subscriber to its class set under the write lock. post hands the event to
 * dispatch, which gathers matching subscribers under the read lock and calls onEvent on each. The
 * same Handler also runs plain Runnables, and removeAll clears everything still queued on it.
 */
package com.bytedance.gamerecord.ulien.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EventBus {

    private static final String TAG = "EventBus";

    public interface Subscriber {
        void onEvent(Object event);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keys are held weakly, so a subscriber that nothing else references drops out without
     * unsubscribe; callers must keep their own strong reference to stay subscribed.
     */
    private final WeakHashMap<Subscriber, Set<Class<?>>> subscriptions = new WeakHashMap<>();

    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Per-thread scratch list that findSubscribers reuses, so a dispatch does not allocate a fresh
     * result list each time.
     */
    private final ThreadLocal<List<Subscriber>> threadLocalQueues = new ThreadLocal<>();

    public static EventBus getInstance() {
        return Holder.instance;
    }

    public void subscribe(Subscriber receiver, Class<?> eventType) {
        if (receiver == null) {
            return;
        }
        if (eventType == null) {
            return;
        }
        Set<Class<?>> clazzes;
        try {
            lock.writeLock().lock();
            clazzes = subscriptions.get(receiver);
            if (clazzes == null) {
                clazzes = new CopyOnWriteArraySet<>();
                subscriptions.put(receiver, clazzes);
            }
        } finally {
            lock.writeLock().unlock();
        }
        // The add runs after the write lock is released; the CopyOnWriteArraySet value tolerates
        // this add running alongside reads in findSubscribers.
        clazzes.add(eventType);
    }

    public void unsubscribe(Subscriber receiver) {
        if (receiver == null) {
            return;
        }
        try {
            lock.writeLock().lock();
            if (subscriptions.remove(receiver) != null) {
                Logger.debugTagged(TAG, "unSubscribe: remove " + receiver.getClass().getSimpleName());
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void post(final Object event, boolean isPostOnMainThread) {
        Logger.debugTagged(TAG, "postEvent: event:" + event);
        if (isPostOnMainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event);
                }
            });
        } else {
            dispatch(event);
        }
    }
    private void dispatch(Object event) {
        // The copy matters: an onEvent that posts synchronously re-enters findSubscribers on this
        // thread, which clears the shared thread-local list, so iterating that list directly would
        // lose the remaining subscribers.
        List<Subscriber> rs = new ArrayList<>(findSubscribers(event));
        if (!rs.isEmpty()) {
            for (int i = 0; i < rs.size(); i++) {
                rs.get(i).onEvent(event);
            }
        } else {
            Logger.debugTagged(TAG, "not subscriber: " + event);
        }
    }
    public void post(final Object event) {
        post(event, true);
    }

    public void post(Runnable task) {
        mainHandler.post(task);
    }

    public void postDelayed(Runnable task, long delay) {
        mainHandler.postDelayed(task, delay);
    }

    public void removeCallbacks(Runnable task) {
        mainHandler.removeCallbacks(task);
    }

    private List<Subscriber> findSubscribers(Object event) {
        List<Subscriber> rs = threadLocalQueues.get();
        if (rs == null) {
            rs = new ArrayList<>();
            threadLocalQueues.set(rs);
        }
        rs.clear();
        try {
            lock.readLock().lock();
            //subscriptions的遍历，要使用iterator/for:each遍历map的方式
            for (Map.Entry<Subscriber, Set<Class<?>>> entry : subscriptions.entrySet()) {
                // Matches the exact runtime class only; a subscriber registered for a superclass
                // or interface is not called for a subclass event.
                if (entry.getValue().contains(event.getClass())) {
                    rs.add(entry.getKey());
                }
            }
        } finally {
            lock.readLock().unlock();
        }
        return rs;
    }

    public void removeAll() {
        // A null token removes every pending Runnable and message on the main Handler, so
        // main-thread dispatches queued by post are dropped as well as plain tasks.
        mainHandler.removeCallbacksAndMessages(null);
    }

    static class Holder {
        static final EventBus instance = new EventBus();
    }

}
