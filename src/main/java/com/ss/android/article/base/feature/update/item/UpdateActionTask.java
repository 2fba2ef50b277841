/*
 * Posts one digg to the server on its own thread and marks the action digged when the reply's
 * message is "success"; failures are only logged.
 */
package com.ss.android.article.base.feature.update.item;

import android.content.Context;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.update.model.UpdateAction;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;

import org.json.JSONObject;

/**
 * A thread that posts one update action: a digg of an update, or of a comment (type 4).
 */
public class UpdateActionTask extends Thread {
    static final String DIGG_URL = Constants.url("/2/data/update_digg/");
    static final String COMMENT_DIGG_URL = Constants.url("/2/data/update_comment_digg/");

    private final Context context;
    private final UpdateAction action;

    public UpdateActionTask(Context context, UpdateAction action) {
        super("UpdateActionTask");
        this.context = context;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == null) {
            return;
        }
        UrlBuilder builder;
        // A comment digg is chosen by type 4 or by any positive commentId, so an action with
        // commentId set goes to the comment digg endpoint even with the default type.
        if (action.actionType == UpdateAction.ACTION_DIGG_COMMENT || action.commentId > 0) {
            builder = new UrlBuilder(COMMENT_DIGG_URL);
            builder.addParam("comment_id", action.commentId);
        } else {
            builder = new UrlBuilder(DIGG_URL);
        }
        // The update id is sent only when it is positive.
        if (action.groupId > 0) {
            builder.addParam("id", action.groupId);
        }
        try {
            String body = NetworkUtils.executePost(8192, builder.build(), builder.getParams());
            // A null body, any other message, or an exception (including a reply that is not JSON)
            // leaves digged false.
            if (body != null && "success".equals(new JSONObject(body).optString("message"))) {
                action.digged = true;
            }
        } catch (Exception e) {
            Logger.w("UpdateActionTask", "action failed: " + e);
        }
    }
}
