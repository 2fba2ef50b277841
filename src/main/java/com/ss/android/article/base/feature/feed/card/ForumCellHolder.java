/*
 * Shows one forum's name in a card and opens the forum's share URL on tap. The listener is set in
 * init and again in bind because recycle removes it; setLoading and updatePosition supply the
 * loading flag and the card id, index and category that the click event carries. getForumId and
 * refresh expose the bound forum's id and redraw its name after the forum changed.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.forum.model.ForumItem;
import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.data.OpenUrlHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A forum cell of a feed card (the card forum item layout, pool type 3): the forum's name; a tap
 * opens the forum's page.
 */
public class ForumCellHolder implements RecyclableCard, View.OnClickListener {

    private final Context context;
    private AtomicBoolean loading;
    private View root;
    private TextView nameText;
    private ForumItem forum;
    private long cardId;
    private int index;
    private String category;

    public ForumCellHolder(Context context) {
        this.context = context;
    }

    public void setLoading(AtomicBoolean loading) {
        this.loading = loading;
    }

    /** fills the (empty) forum item layout */
    public void init(ViewGroup view) {
        root = view;
        nameText = new TextView(context);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
        nameText.setPadding(padding, padding / 2, padding, padding / 2);
        view.addView(nameText);
        view.setOnClickListener(this);
    }

    public void updatePosition(long cardId, int index, String category) {
        this.cardId = cardId;
        this.index = index;
        this.category = category;
    }

    public void bind(ForumItem item, FeedItem card) {
        forum = item;
        nameText.setText(item.name);
        root.setOnClickListener(this);
    }

    /** the forum this cell shows, or null */
    long getForumId() {
        // 0 when no forum is bound, e.g. after recycle.
        return forum != null ? forum.id : 0L;
    }

    /** shows the bound forum again after it changed */
    void refresh() {
        if (forum != null) {
            nameText.setText(forum.name);
        }
    }

    @Override
    public void onClick(View v) {
        // No share URL, or a tap while the loading flag is set, does nothing; a flag that was
        // never set does not block.
        if (forum == null || forum.shareUrl == null || (loading != null && loading.get())) {
            return;
        }
        // Index 1, card 42 and category news log click_forum_2_42_news; a category never set by
        // updatePosition appears as null.
        EventLogger.logEvent(context, "card", "click_forum_" + (index + 1) + "_" + cardId + "_" + category);
        ErrorHelper.openWebUrl(context, OpenUrlHelper.resolveOpenUrl(forum.shareUrl));
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public void recycle() {
        // The cleared forum also makes getForumId return 0 and refresh do nothing.
        forum = null;
        root.setOnClickListener(null);
    }
}
