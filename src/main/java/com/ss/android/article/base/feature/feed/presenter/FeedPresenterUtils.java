package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;
import android.widget.TextView;

import com.ss.android.article.base.R;

/**
 * Small display helpers shared by the feed rows.
 */
public final class FeedPresenterUtils {

    private FeedPresenterUtils() {
    }

    /** shows a comment count such as "1.2万评论", or just "评论" for none */
    public static void setCommentCount(TextView view, int count) {
        if (view == null) {
            return;
        }
        if (count <= 0) {
            view.setText(R.string.feed_comment_label);
            return;
        }
        view.setText(formatCommentCount(view.getContext(), count));
    }

    /** a comment count as shown in the feed, e.g. "1.2万评论" */
    public static String formatCommentCount(Context context, int count) {
        return context.getString(R.string.feed_comment_count_format, formatCount(count));
    }

    static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        int tenThousands = count / 10000;
        int tenth = (count % 10000) / 1000;
        return tenth == 0 ? tenThousands + "万" : tenThousands + "." + tenth + "万";
    }
}
