/*
 * Makes parts of an update's text clickable and drives their touches. Each span holds one update's
 * data and, on click, hands it to its Callback: a user span calls onUserClick, a comment span
 * calls onReply. SpanMovementMethod, set on the TextView, finds the span under a touch. It paints
 * a pressed background over that span while the finger is down and calls its onClick on release.
 */
package com.ss.android.article.base.feature.update.activity;

import android.app.Activity;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.update.model.UpdateComment;
import com.ss.android.article.base.feature.update.model.UpdateUser;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * A clickable part of an update row: a user name (opens the user) or a comment text (replies to
 * the comment).
 */
public class UpdateClickableSpan extends ClickableSpan {

    /** Handles the clicks of the spans of one update. */
    public interface Callback {
        void onReply(long updateId, UpdateUser user, UpdateComment comment);

        void onUserClick(UpdateUser user, int fromType);

        void onViewAllComments(long updateId);
    }

    private final Activity activity;
    private final Callback callback;
    private final long updateId;
    private final UpdateUser user;
    private final UpdateComment comment;
    private final boolean nightMode;
    private final int fromType;
    /**
     * Set by the constructor: true makes a click open the user and colors the text; false makes a
     * click a reply.
     */
    private final boolean isUser;

    /** A comment text: a click replies to the comment. */
    public UpdateClickableSpan(Activity activity, Callback callback, long updateId, UpdateUser user,
            UpdateComment comment, boolean nightMode) {
        this.activity = activity;
        this.callback = callback;
        this.updateId = updateId;
        this.user = user;
        this.comment = comment;
        this.nightMode = nightMode;
        this.fromType = 0;
        this.isUser = false;
    }

    /** A user name: a click opens the user; fromType tells digger (1) from commenter (2). */
    public UpdateClickableSpan(Activity activity, Callback callback, UpdateUser user, boolean nightMode, int fromType) {
        this.activity = activity;
        this.callback = callback;
        // User spans belong to no update, so the id is 0 and no comment is held.
        this.updateId = 0L;
        this.user = user;
        this.comment = null;
        this.nightMode = nightMode;
        this.fromType = fromType;
        this.isUser = true;
    }

    @Override
    public void onClick(View widget) {
        // Without a callback a click does nothing.
        if (callback == null) {
            return;
        }
        if (isUser) {
            callback.onUserClick(user, fromType);
        } else {
            callback.onReply(updateId, user, comment);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass's link look is not applied: there is no underline, and comment spans keep
        // the text's own color. Only user spans take the theme's user-name color, picked for day
        // or night.
        ds.setUnderlineText(false);
        if (isUser && activity != null) {
            ds.setColor(activity.getResources().getColor(ThemeResolver.getResId(R.color.update_username_text, nightMode)));
        }
    }

    /**
     * Clicks the spans of a text view and shows the pressed span on a background of the link
     * color while it is held.
     */
    public static class SpanMovementMethod<T extends ClickableSpan> extends LinkMovementMethod {
        private final int linkColor;
        private final Class<T> spanClass;
        /**
         * The background added on press; non-null only between a press on a span and the release
         * or cancel that removes it.
         */
        private BackgroundColorSpan pressedSpan;

        public SpanMovementMethod(int linkColor, Class<T> spanClass) {
            this.linkColor = linkColor;
            this.spanClass = spanClass;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                T span = findSpan(widget, buffer, event);
                if (span != null) {
                    // A press on plain text adds nothing; the event still goes on to the
                    // superclass.
                    pressedSpan = new BackgroundColorSpan(linkColor);
                    buffer.setSpan(pressedSpan, buffer.getSpanStart(span), buffer.getSpanEnd(span),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The background is removed on release and on cancel, so a cancelled touch leaves
                // no highlight.
                if (pressedSpan != null) {
                    buffer.removeSpan(pressedSpan);
                    pressedSpan = null;
                }
                if (action == MotionEvent.ACTION_UP) {
                    // The click goes to the span under the release point, which may differ from
                    // the pressed one. A release is answered here and never reaches the
                    // superclass; false means the release hit no span.
                    T span = findSpan(widget, buffer, event);
                    Selection.removeSelection(buffer);
                    if (span != null) {
                        span.onClick(widget);
                        return true;
                    }
                    return false;
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }

        private T findSpan(TextView widget, Spannable buffer, MotionEvent event) {
            // Turns view coordinates into layout coordinates by removing the padding and adding
            // the scroll offset.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            // Before the text is laid out there is no layout, and no span is found.
            if (layout == null) {
                return null;
            }
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            // A zero-length range returns the spans covering the offset; when several overlap, the
            // first returned wins.
            T[] spans = buffer.getSpans(offset, offset, spanClass);
            return spans.length > 0 ? spans[0] : null;
        }
    }
}
