package com.ss.android.sdk.app;

/**
 * The impressions of a list while it is shown; kept by {@link ImpressionSessionManager} when
 * the list goes away so that a list shown again goes on with it.
 */
public class ImpressionSession extends ImpressionGroup {

    public ImpressionSession(int listType, String listKey) {
        super(listType, listKey);
    }
}
