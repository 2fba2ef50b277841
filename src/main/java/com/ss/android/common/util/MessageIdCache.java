package com.ss.android.common.util;

import java.util.LinkedList;

/**
 * The ids of the last push messages seen (at most a given number), so a message that arrives
 * twice is shown once. The cache can be saved as a string and loaded back.
 */
public class MessageIdCache {

    /** One message: its id and the time it was received. */
    public class MessageId {
        public long id;
        public long time;

        @Override
        public String toString() {
            return id + "|" + time;
        }
    }

    private final int capacity;
    private final LinkedList<MessageId> ids = new LinkedList<MessageId>();

    public MessageIdCache(int capacity) {
        this.capacity = capacity;
    }

    /** Adds the message; returns false when its id is already in the cache. */
    public synchronized boolean add(MessageId messageId) {
        if (messageId == null || find(messageId) != null) {
            return false;
        }
        ids.addLast(messageId);
        while (ids.size() > capacity) {
            ids.removeFirst();
        }
        return true;
    }

    /** The cached message with the same id, or null. */
    public synchronized MessageId find(MessageId messageId) {
        if (messageId == null) {
            return null;
        }
        for (MessageId m : ids) {
            if (m.id == messageId.id) {
                return m;
            }
        }
        return null;
    }

    public synchronized void remove(MessageId messageId) {
        MessageId m = find(messageId);
        if (m != null) {
            ids.remove(m);
        }
    }

    /** The cache as "id|time,id|time,...". */
    public synchronized String serialize() {
        StringBuilder sb = new StringBuilder();
        for (MessageId m : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(m.toString());
        }
        return sb.toString();
    }

    /** Replaces the cache with the one serialized in s; malformed entries are skipped. */
    public synchronized void load(String s) {
        ids.clear();
        if (StringUtils.isEmpty(s)) {
            return;
        }
        for (String part : s.split(",")) {
            String[] fields = part.split("\\|");
            if (fields.length != 2) {
                continue;
            }
            try {
                MessageId m = new MessageId();
                m.id = Long.parseLong(fields[0].trim());
                m.time = Long.parseLong(fields[1].trim());
                add(m);
            } catch (NumberFormatException e) {
                // skipped
            }
        }
    }
}
