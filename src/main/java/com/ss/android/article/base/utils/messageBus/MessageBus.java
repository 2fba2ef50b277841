/*
 * Keeps subscribers in a list paired by index with the ids each registered for. Each posted event
 * is delivered on the main looper to every subscriber whose ids include the event's id. Matching
 * happens when the posted runnable runs, not at post time, so it sees the subscribers registered
 * at that moment.
 */
package com.ss.android.article.base.utils.messageBus;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.article.base.utils.messageBus.event.MessageEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's event bus: posted events reach every subscriber of their id on the main thread.
 */
public class MessageBus {

    /** Gets the events of the ids it subscribed to. */
    public interface Subscriber {
        void onMessageEvent(MessageEvent event);
    }

    private static final MessageBus INSTANCE = new MessageBus();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * ids.get(i) belongs to subscribers.get(i). register and unregister change both lists at the
     * same index to keep that pairing.
     */
    private final List<int[]> ids = new ArrayList<>();
    private final List<Subscriber> subscribers = new ArrayList<>();

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    /**
     * Registering a subscriber twice adds two entries, so each matching event reaches it twice,
     * and one unregister removes only the first. Registering with no ids never matches.
     */
    public synchronized void register(Subscriber subscriber, int... eventIds) {
        subscribers.add(subscriber);
        ids.add(eventIds);
    }

    public synchronized void unregister(Subscriber subscriber) {
        int index = subscribers.indexOf(subscriber);
        if (index >= 0) {
            subscribers.remove(index);
            ids.remove(index);
        }
    }

    /** Delivers the event to its subscribers (on the main thread, later). */
    public void post(final MessageEvent event) {
        if (event == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Targets are copied under the lock and called after it is released. A subscriber
                // can then register or unregister from its callback without touching the lists
                // being walked.
                List<Subscriber> targets = new ArrayList<>();
                synchronized (MessageBus.this) {
                    for (int i = 0; i < subscribers.size(); i++) {
                        for (int id : ids.get(i)) {
                            if (id == event.id) {
                                targets.add(subscribers.get(i));
                                // The break sends the event once, even to a subscriber that listed
                                // the same id twice.
                                break;
                            }
                        }
                    }
                }
                for (Subscriber subscriber : targets) {
                    subscriber.onMessageEvent(event);
                }
            }
        });
    }
}
