/*
 * Builds and binds the view of a feed panel row and keeps its "updated" time current. initView
 * must run first, because it creates the three text views that bindItem and run write to. bindItem
 * sets the title, the content and the themed colors, then calls run. run shows the relative
 * refresh time and, while the holder is resumed, reposts itself on a main-thread handler every
 * minute. pause stops these repeats, and release also drops the item, so a run that still arrives
 * finds no panel.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.feed.model.Panel;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * The row of a panel: its title, its content and when it was updated. While the row is resumed
 * the "updated" time is kept current, once a minute.
 */
public class PanelViewHolder implements Runnable {

    private final Context context;
    /**
     * Bound to the main looper, so the repeating run touches the text views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView titleText;
    private TextView contentText;
    private TextView timeText;
    public FeedItem item;
    public int position;
    /**
     * Starts out true, so the first bind already schedules the minute updates without a call to
     * resume.
     */
    private boolean resumed = true;

    public PanelViewHolder(Context context) {
        this.context = context;
    }

    /** fills the (empty) panel layout */
    public void initView(View view) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // 15dp converted to pixels; at density 2 this gives 30px at the sides and 15px at the top
        // and bottom.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
        column.setPadding(padding, padding / 2, padding, padding / 2);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentText = new TextView(context);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        timeText = new TextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        column.addView(titleText);
        column.addView(contentText);
        column.addView(timeText);
        ((ViewGroup) view).addView(column);
    }

    /** on the first bind a panel without content asks for it at once */
    public void initItem(FeedItem feedItem) {
        Panel panel = feedItem.panel;
        // Only marks the panel when its content is null or empty; this holder does not fetch
        // anything itself.
        if (panel != null && (panel.content == null || panel.content.length() == 0)) {
            panel.forceRefresh = true;
        }
    }

    public void bindItem(FeedItem feedItem, int pos) {
        item = feedItem;
        position = pos;
        Panel panel = feedItem.panel;
        if (panel == null) {
            return;
        }
        titleText.setText(panel.title);
        contentText.setText(panel.content);
        boolean night = ArticleAppData.getInstance().isNightMode();
        titleText.setTextColor(context.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi1, night)));
        contentText.setTextColor(context.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi2, night)));
        timeText.setTextColor(context.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, night)));
        run();
    }

    /** shows when the content was updated and, while resumed, does so again in a minute */
    @Override
    public void run() {
        // Pending callbacks are cleared first, so repeated calls from bindItem, resume and the
        // handler never leave two updates queued.
        handler.removeCallbacks(this);
        Panel panel = item != null ? item.panel : null;
        if (panel == null) {
            return;
        }
        // A refresh time of 0 or below shows empty text rather than a span measured from the
        // epoch.
        if (panel.lastRefreshTime > 0L) {
            // Rounded to minutes; content fetched three minutes ago reads as three minutes ago.
            timeText.setText(DateUtils.getRelativeTimeSpanString(panel.lastRefreshTime, System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS));
        } else {
            timeText.setText("");
        }
        // After pause this is false, so the last run shows the time once and does not repost
        // itself.
        if (resumed) {
            handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
        }
    }

    public void resume() {
        resumed = true;
        run();
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(this);
    }

    public void release() {
        pause();
        // Clearing the item after pause means a run already dequeued returns early instead of
        // writing into a recycled row.
        item = null;
    }
}
