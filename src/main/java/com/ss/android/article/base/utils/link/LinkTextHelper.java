package com.ss.android.article.base.utils.link;

import android.app.Activity;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the links of a text (http, https and app scheme urls) tappable.
 */
public class LinkTextHelper {

    static final Pattern LINK = Pattern.compile("(https?|sslocal|snssdk\\d*)://[^\\s\u3000]+");

    /** The text with a clickable span on each link, each calling the listener with its url. */
    public static Spannable parse(Activity activity, String text, final LinkClickListener listener) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Matcher m = LINK.matcher(spannable);
        while (m.find()) {
            final String url = m.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClick(url);
                    }
                }
            }, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Lets the links of a text view be tapped; with clickable false a tap on a link is passed to
     * the text view (so the row's own click works) instead.
     */
    public static class ClickableMovementMethod extends LinkMovementMethod {

        private final Activity activity;
        private final boolean clickable;

        public ClickableMovementMethod(Activity activity, boolean clickable) {
            this.activity = activity;
            this.clickable = clickable;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (clickable || activity == null) {
                return super.onTouchEvent(widget, buffer, event);
            }
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                Layout layout = widget.getLayout();
                if (layout != null) {
                    int line = layout.getLineForVertical((int) event.getY() - widget.getTotalPaddingTop()
                            + widget.getScrollY());
                    int off = layout.getOffsetForHorizontal(line, event.getX() - widget.getTotalPaddingLeft()
                            + widget.getScrollX());
                    ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
                    if (spans.length > 0) {
                        spans[0].onClick(widget);
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
