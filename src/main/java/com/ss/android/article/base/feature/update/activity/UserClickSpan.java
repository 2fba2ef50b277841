package com.ss.android.article.base.feature.update.activity;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.update.model.UpdateComment;
import com.ss.android.article.base.feature.update.model.UpdateUser;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * A user name in a comment of the update detail screen; a click opens the user.
 */
public class UserClickSpan extends ClickableSpan {

    /** Handles clicks on users and replies in the comment list. */
    public interface OnUserClickListener {
        void onReplyItem(long userId, UpdateUser user, UpdateComment comment);

        void onUserActionClick(UpdateUser user, int source);
    }

    private final Context context;
    private final OnUserClickListener listener;
    private final UpdateUser user;
    private final boolean nightMode;
    private final int source;

    public UserClickSpan(Context context, OnUserClickListener listener, UpdateUser user, boolean nightMode, int source) {
        this.context = context;
        this.listener = listener;
        this.user = user;
        this.nightMode = nightMode;
        this.source = source;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null && user != null) {
            listener.onUserActionClick(user, source);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        if (context != null) {
            ds.setColor(context.getResources().getColor(ThemeResolver.getResId(R.color.update_username_text, nightMode)));
        }
    }

    /** Clicks the user spans of a comment text, showing the held one pressed. */
    public static class ClickMovementMethod<T extends ClickableSpan> extends UpdateClickableSpan.SpanMovementMethod<T> {

        public ClickMovementMethod(int linkColor, Class<T> spanClass) {
            super(linkColor, spanClass);
        }
    }
}
