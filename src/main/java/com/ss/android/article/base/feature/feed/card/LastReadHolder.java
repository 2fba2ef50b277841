/*
 * Shows the last-read notice as centered text added to the given view. initView must run before
 * bindItem, which needs its context and text view. bindItem picks the text and reapplies the night
 * or day color each time.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * The "you read up to here" row (cell type -1): either the line before day-old items, or the
 * time of the last read position with "tap to refresh".
 */
public class LastReadHolder {

    private Context context;
    private TextView text;
    public FeedItem item;

    /** fills the (empty) notice layout with its text */
    public void initView(Context context, View view) {
        this.context = context;
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // 10dp in pixels on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        ((ViewGroup) view).addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bindItem(FeedItem feedItem) {
        item = feedItem;
        // A day tip, or a missing read time (0 or less), gets the fixed day text.
        if (feedItem.isDayTip || feedItem.readTime <= 0L) {
            text.setText(R.string.feed_last_read_day);
        } else {
            // Relative to now and rounded to minutes: a read 5 minutes ago reads like "5 minutes
            // ago" inside the refresh text.
            CharSequence time = DateUtils.getRelativeTimeSpanString(feedItem.readTime, System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS);
            text.setText(context.getString(R.string.feed_last_read_refresh, time));
        }
        boolean night = ArticleAppData.getInstance().isNightMode();
        text.setTextColor(context.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi5, night)));
    }
}
