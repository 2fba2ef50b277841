package com.ss.android.common.util;

/**
 * Object pools of fixed size, usable wherever a {@link Pools.Pool} is asked for.
 */
public final class ObjectPools {

    private ObjectPools() {
    }

    /** A pool of objects. */
    public interface Pool<T> extends Pools.Pool<T> {
    }

    /** A pool that holds at most a given number of objects. */
    public static class FixedPool<T> extends Pools.SimplePool<T> implements Pool<T> {
        public FixedPool(int maxSize) {
            super(maxSize);
        }
    }
}
