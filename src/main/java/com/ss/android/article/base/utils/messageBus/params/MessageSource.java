package com.ss.android.article.base.utils.messageBus.params;

import android.app.Activity;

import com.ss.android.article.base.utils.messageBus.model.ActivityHolder;

/**
 * Parameters of the event that asks the main screen to open the messages: where it comes from.
 */
public class MessageSource extends ActivityHolder {

    public final String source;

    public MessageSource(Activity activity, String source) {
        super(activity);
        this.source = source;
    }
}
