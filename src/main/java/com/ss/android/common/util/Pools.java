package com.ss.android.common.util;

/**
 * Object pools, to reuse objects (views) instead of making new ones.
 */
public final class Pools {

    private Pools() {
    }

    /** A pool of objects. */
    public interface Pool<T> {
        /** An object from the pool, or null when it is empty. */
        T acquire();

        /** Puts the object back; false when the pool is full or already holds it. */
        boolean release(T instance);
    }

    /** A pool that holds at most a given number of objects. */
    public static class SimplePool<T> implements Pool<T> {
        private final Object[] pool;
        private int size;

        public SimplePool(int maxSize) {
            if (maxSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            pool = new Object[maxSize];
        }

        @Override
        @SuppressWarnings("unchecked")
        public T acquire() {
            if (size == 0) {
                return null;
            }
            int last = --size;
            T instance = (T) pool[last];
            pool[last] = null;
            return instance;
        }

        @Override
        public boolean release(T instance) {
            if (instance == null) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                if (pool[i] == instance) {
                    return false;
                }
            }
            if (size < pool.length) {
                pool[size++] = instance;
                return true;
            }
            return false;
        }
    }
}
