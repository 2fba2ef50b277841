package com.ss.android.article.base.feature.feed.card;

import android.content.Context;

import com.ss.android.article.base.feature.game.GameItem;
import com.ss.android.common.util.MessageHandler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A game cell of a feed card: the game's name; a tap opens its page.
 */
public class GameCellHolder extends CardCellHolder {

    public GameCellHolder(Context context, String category, int listType, MessageHandler handler, long cardId,
            int index, AtomicBoolean loading) {
        super(context, category, listType, cardId, index, loading);
    }

    public void bind(int position, GameItem game) {
        index = position;
        show(game.name, null, game.openUrl);
    }
}
