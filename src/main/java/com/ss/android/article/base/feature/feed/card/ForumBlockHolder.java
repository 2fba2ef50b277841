/*
 * Shows one forum block of a card and opens its URL on tap. init builds the title and description
 * column inside the given view; bind fills it and attaches the click listener, which recycle
 * removes again, so each reuse needs a fresh bind. updatePosition supplies the card id and index
 * that go into the click event.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.feature.feed.model.ForumBlockData;
import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.data.OpenUrlHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A forum block of a feed card (pool type 2): the block's title and description; a tap opens
 * it.
 */
public class ForumBlockHolder implements RecyclableCard, View.OnClickListener {

    /** what every forum block of a card shares */
    public static class ForumParams {
        public Context context;
        /**
         * While it holds true, taps are ignored.
         */
        public AtomicBoolean loading;
        public int itemWidth;
        public int itemHeight;
        public int listType;
        public String categoryName;
    }

    private final ForumParams params;
    private View root;
    private TextView titleText;
    private TextView descriptionText;
    private ForumBlockData block;
    private long cardId;
    private int index;

    public ForumBlockHolder(ForumParams params) {
        this.params = params;
    }

    /** fills the (empty) forum block layout */
    public void init(ViewGroup view) {
        Context context = params.context;
        root = view;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
        // 15dp on both sides, half of it above and below.
        column.setPadding(padding, padding / 2, padding, padding / 2);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        descriptionText = new TextView(context);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        column.addView(titleText);
        column.addView(descriptionText);
        view.addView(column);
    }

    public void bind(int position, ForumBlockData data) {
        index = position;
        block = data;
        titleText.setText(data.title);
        descriptionText.setText(data.description);
        // Attached here rather than in init because recycle detaches it.
        root.setOnClickListener(this);
    }

    public void updatePosition(long cardId, int index) {
        this.cardId = cardId;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // A block without an open URL, or a tap while loading, does nothing.
        if (block == null || block.openUrl == null || (params.loading != null && params.loading.get())) {
            return;
        }
        // The index is 0-based and the label 1-based: index 0 of card 42 logs
        // click_forum_block_1_42.
        EventLogger.logEvent(params.context, "card", "click_forum_block_" + (index + 1) + "_" + cardId);
        ErrorHelper.openWebUrl(params.context, OpenUrlHelper.resolveOpenUrl(block.openUrl));
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public void recycle() {
        // Clearing the block and the listener leaves a recycled view inert until the next bind.
        block = null;
        root.setOnClickListener(null);
    }
}
