/*
 * Fills a generic one-line card cell with an item's title and makes a tap open the item's page
 * through the base cell's click handling.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;

import com.ss.android.sdk.model.CardCellData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A text cell of a feed card; it opens the cell's page.
 */
public class ArticleCellHolder extends CardCellHolder {

    public ArticleCellHolder(Context context, String category, int listType, int cellStyle, boolean showDivider,
            long cardId, int index, AtomicBoolean loading) {
        super(context, category, listType, cardId, index, loading);
    }

    /**
     * The position becomes the logged place, so position 0 logs as click_cell_1, and the second
     * text stays hidden.
     */
    public void bind(int position, CardCellData data) {
        index = position;
        show(data.title, null, data.openUrl);
    }
}
