// Plain stand-in for the game engine, which can't be had here: there is never a proxy.
package com.ss.android.article.base.feature.game;

import android.content.Context;

/**
 * The bridge to the in-app game engine. This build ships no game engine, so there is no proxy:
 * {@link #getInstance(Context)} gives null and the screens show no game entry.
 */
public class CocosPlayProxy {

    private CocosPlayProxy() {
    }

    /** The game engine's proxy, or null when no engine is installed (always, in this build). */
    public static CocosPlayProxy getInstance(Context context) {
        return null;
    }
}
