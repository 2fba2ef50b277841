package com.ss.android.article.base.feature.favorite;

/** Whether the user favourited something since the favourites were last shown. */
public final class FavoriteState {
    public static volatile boolean hasNewFavorite;

    private FavoriteState() {
    }
}
