package com.ss.android.article.base.utils.messageBus.params;

import android.app.Activity;

import com.ss.android.article.base.utils.messageBus.model.ActivityHolder;

/**
 * Parameters of the event that asks the main screen to open the offline download.
 */
public class DownloadMessageParams extends ActivityHolder {

    public DownloadMessageParams(Activity activity) {
        super(activity);
    }
}
