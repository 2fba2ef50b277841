package com.ss.android.article.base.feature.subscribe.model;

/**
 * The result of a subscribe (type 1) or unsubscribe (type 3) of an entry.
 */
public class SubscribeEvent {

    public static final int TYPE_SUBSCRIBE = 1;
    public static final int TYPE_UNSUBSCRIBE = 3;

    public final int type;
    /** The EntryItem the event is about. */
    public final Object data;
    /** 0 on success, else the error code of the request. */
    public final int errorCode;

    public SubscribeEvent(int type, Object data, int errorCode) {
        this.type = type;
        this.data = data;
        this.errorCode = errorCode;
    }
}
