/*
 * Builds and binds the row of a pinned article. initView adds a tag and a one-line title to the
 * empty layout and makes the holder the row's click listener. bindItem fills in the title and the
 * themed colors for the current night mode. A tap reports the bound position to the item listener.
 * initView must run before bindItem, which writes to the views it creates.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.sdk.app.BaseViewHolder;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * The row of a stuck article (stick style 2): its title after a "top" tag; a tap opens it.
 */
public class StickHolder extends BaseViewHolder implements View.OnClickListener {

    private final Context context;
    private final ArticleListAdapter.ItemEventListener listener;
    private View root;
    private TextView tagText;
    private TextView titleText;
    public FeedItem item;
    private int position;

    public StickHolder(Context context, ArticleListAdapter.ItemEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** fills the (empty) stick row layout with the tag and the title */
    public void initView(View view) {
        root = view;
        ViewGroup group = (ViewGroup) view;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // 15dp converted to pixels gives the side padding; the top and bottom use half of it, for
        // example 30px and 15px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding / 2, padding, padding / 2);
        tagText = new TextView(context);
        tagText.setText(R.string.feed_stick_tag);
        tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        row.addView(tagText);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleText.setSingleLine();
        // Half the padding as a left gap keeps the title apart from the tag.
        titleText.setPadding(padding / 2, 0, 0, 0);
        row.addView(titleText);
        group.addView(row);
        // The whole row is clickable, not only the title.
        view.setOnClickListener(this);
    }

    public void bindItem(FeedItem feedItem, int pos) {
        item = feedItem;
        position = pos;
        // An item without an article falls back to the feed item's own title.
        titleText.setText(feedItem.article != null ? feedItem.article.title : feedItem.title);
        boolean night = ArticleAppData.getInstance().isNightMode();
        titleText.setTextColor(context.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi1, night)));
        tagText.setTextColor(context.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi5, night)));
        root.setBackgroundColor(context.getResources().getColor(
                ThemeResolver.getThemedResId(R.color.activity_bg_color, night)));
    }

    @Override
    public void onClick(View v) {
        // Taps before the first bind, when the item is still null, are ignored.
        if (listener != null && item != null) {
            listener.onItemClick(position, v, Boolean.FALSE);
        }
    }
}
