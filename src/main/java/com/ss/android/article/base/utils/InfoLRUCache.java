/*
 * Maps keys to values and drops the least recently used entry once more than maxSize are held. An
 * entry older than the age limit reads as absent and is removed only when read. Every method is
 * synchronized on the cache, so threads can share one instance.
 */
package com.ss.android.article.base.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small cache that keeps the entries used last: at most maxSize entries, each for at most
 * maxAgeMinutes minutes.
 */
public class InfoLRUCache<K, V> {

    private final int maxSize;
    private final long maxAgeMillis;
    private final LinkedHashMap<K, Entry<V>> map;

    private static final class Entry<V> {
        final V value;
        final long time;

        Entry(V value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    public InfoLRUCache(int maxSize, int maxAgeMinutes) {
        this.maxSize = Math.max(1, maxSize);
        // With maxAgeMinutes zero or less the limit is not positive and get never expires
        // anything. For example, 5 gives 300000 ms.
        this.maxAgeMillis = maxAgeMinutes * 60L * 1000L;
        // Access order makes each get move its entry to the end, so the eldest entry is the one
        // used longest ago. With maxSize 2, putting a and b, reading a, then putting c evicts b.
        this.map = new LinkedHashMap<K, Entry<V>>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, Entry<V>> eldest) {
                return size() > InfoLRUCache.this.maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        Entry<V> entry = map.get(key);
        if (entry == null) {
            return null;
        }
        // Age counts from the last put, not the last read, so reading an entry does not extend its
        // life.
        if (maxAgeMillis > 0L && System.currentTimeMillis() - entry.time > maxAgeMillis) {
            map.remove(key);
            return null;
        }
        return entry.value;
    }

    public synchronized void put(K key, V value) {
        // A null value removes the key, so a null from get always means absent or expired.
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, new Entry<>(value, System.currentTimeMillis()));
        }
    }

    public synchronized void clear() {
        map.clear();
    }
}
