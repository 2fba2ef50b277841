package com.ss.android.article.base.utils.messageBus.params;

import android.app.Activity;

import com.ss.android.article.base.utils.messageBus.model.ActivityHolder;

/**
 * Parameters of the event that asks the main screen to open the favorites.
 */
public class FavoriteMessageParams extends ActivityHolder {

    public FavoriteMessageParams(Activity activity) {
        super(activity);
    }
}
