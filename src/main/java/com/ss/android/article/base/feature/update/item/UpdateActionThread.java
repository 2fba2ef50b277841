package com.ss.android.article.base.feature.update.item;

import android.content.Context;

import com.ss.android.article.base.feature.update.model.UpdateAction;

/**
 * Sends an update action (a digg) in the background, for the updates list.
 */
public class UpdateActionThread {
    private final Context context;
    private final UpdateAction action;

    public UpdateActionThread(Context context, UpdateAction action) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.action = action;
    }

    public void execute() {
        new UpdateActionTask(context, action).start();
    }
}
