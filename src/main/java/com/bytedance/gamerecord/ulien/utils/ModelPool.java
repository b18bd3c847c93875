/*
 * FIFO pool of reusable objects held in a fixed ring buffer, guarded by a spin flag rather than a
 * lock. acquire takes the oldest released item or, when the ring is empty and creation is allowed,
 * builds a new one through the factory set beforehand. release pushes an item back. readIndex and
 * writeIndex change only while busy is held.
 */
package com.bytedance.gamerecord.ulien.utils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 数组(循环队列)pool.
 * 一进一出, 先进先出.
 * Use : 1. 先 {@link #setFactory(Factory)}
 *       2. {@link #acquire(boolean)}
 *       3. {@link #release(Object)}
 *
 */
public class ModelPool<M> {

    static private final String TAG = "ModelPool";

    private static final int DEFAULT_CAPACITY = 20;

    static class Slot<M> {
        M item;
    }

    private final Slot<M>[] slots;

    private int readIndex = 0;

    private int writeIndex = 0;

    private final AtomicBoolean busy = new AtomicBoolean(false);

    public ModelPool() {
        this(DEFAULT_CAPACITY);
    }

    /**
     * The default capacity of 20 gives 21 slots, of which at most 20 ever hold items.
     */
    public ModelPool(int capacity) {
        // 因为 read和write位置是同一个位置时, 队列表示为空, 所以要多给一个单位空间
        this.slots = new Slot[capacity + 1];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot<>();
        }
    }

    private Factory<M> factory;

    public void setFactory(Factory<M> factory) {
        this.factory = factory;
    }

    // 从队列取出(eq) 并删除该元素
    public M acquire() {
        return acquire(true);
    }

    public M acquire(boolean create) {
        return acquireInternal(create);
    }

    /**
     * 对应于 {@link #acquire(boolean)} 用于回收 M
     */
    public void release(M item) {
        if (item == null) {
            return;
        }

        enqueue(item);
    }

    /**
     * The spin loop busy-waits until this thread flips busy from false to true, so contending
     * callers burn CPU rather than block.
     */
    private M acquireInternal(boolean create) {
        // 自旋等待线程可用
        while (!busy.compareAndSet(false, true)) {
        }

        if (!isEmpty()) {
            M item = slots[readIndex].item;
            // Wraps around: with 21 slots, readIndex 20 advances to 0.
            readIndex = ((readIndex + 1) % slots.length);
            busy.set(false);
            return item;
        }
        // The flag is released before calling the factory, so object creation does not keep other
        // threads spinning; null comes back when creation is off or no factory was set.
        busy.set(false);
        if (create && factory != null) {
            return factory.create();
        }

        return null;
    }

    private void enqueue(M item) {
        // When the pool is full, the released item is silently dropped.
        // 自旋等待线程可用
        while (!busy.compareAndSet(false, true)) {
        }

        if (!isFull()) {
            slots[writeIndex].item = item;
            writeIndex = (writeIndex + 1) % slots.length;
        }

        busy.set(false);
    }

    // 清理
    public void clear() {
        // 自旋等待线程可用
        while (!busy.compareAndSet(false, true)) {
        }

        Slot<M>[] ss = slots;
        for (Slot<M> m : ss) {
            m.item = null;
        }
        readIndex = 0;
        writeIndex = 0;

        busy.set(false);
    }

    // 当前数目
    public int size() {
        // When writeIndex has wrapped below readIndex the count spans the array end: with 21
        // slots, readIndex 18 and writeIndex 2 give 21 - 18 + 2 = 5. Called outside acquire and
        // release it reads the indices without busy, so the result is only a snapshot.
        return writeIndex >= readIndex ? writeIndex - readIndex : slots.length - readIndex + writeIndex;
    }

    public boolean isFull() {
        // 这里 -1 是因为，slots 自身也要多使用一个空间
        return size() >= slots.length - 1;
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    public interface Factory<M> {
        M create();
    }
}
