package com.ss.android.article.base.utils.messageBus.event;

/**
 * An event of the message bus: its id (1001 open favorites, 1002 open messages, 1005 open
 * offline download) and its parameters.
 */
public class MessageEvent<T> {

    public final int id;
    public final T params;

    public MessageEvent(int id, T params) {
        this.id = id;
        this.params = params;
    }
}
