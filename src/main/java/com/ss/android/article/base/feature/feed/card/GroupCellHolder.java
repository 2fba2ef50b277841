package com.ss.android.article.base.feature.feed.card;

import android.content.Context;

import com.ss.android.article.base.feature.feed.model.CardGroupData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A group cell of a feed card: the group's title; a tap opens its page.
 */
public class GroupCellHolder extends CardCellHolder {

    public GroupCellHolder(Context context, String category, int listType, long cardId, int index,
            AtomicBoolean loading) {
        super(context, category, listType, cardId, index, loading);
    }

    public void bind(int position, CardGroupData data) {
        index = position;
        show(data.title, null, data.openUrl);
    }
}
