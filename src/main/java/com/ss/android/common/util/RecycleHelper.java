package com.ss.android.common.util;

/**
 * The image cache of a list: {@link #release()} empties it when the list goes away.
 */
public class RecycleHelper extends ImageCache {

    public void release() {
        stop();
    }
}
