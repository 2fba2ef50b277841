package com.ss.android.article.base.feature.update.item;

/**
 * A parent fragment of an updates list that shows whether the list is loading.
 */
public interface UpdateTabListener {
    void onLoadingChanged(boolean loading);
}
