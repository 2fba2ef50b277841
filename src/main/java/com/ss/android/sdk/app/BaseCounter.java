package com.ss.android.sdk.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A badge count (unread messages, updates...) and the listeners told when it changes.
 */
public abstract class BaseCounter {

    /** Told when the count of a counter changed. */
    public interface Listener {
        void onCountChanged(BaseCounter counter);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private int count;

    public int getCount() {
        return count;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Sets the count and tells the listeners when it changed; call on the main thread. */
    protected void setCount(int count) {
        if (this.count == count) {
            return;
        }
        this.count = count;
        notifyCountChanged();
    }

    protected void notifyCountChanged() {
        for (Listener listener : listeners) {
            listener.onCountChanged(this);
        }
    }
}
