/*
 * Shows a media source's name in a generic card cell and, on tap, starts the media page with the
 * media id and the feed category it was tapped from. A tap does nothing until bind has stored the
 * info, and recycle clears it so a pooled cell ignores taps until it is bound again.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.feature.article.ArticleInfo;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.common.event.EventLogger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A media (PGC) cell of a feed card: the media's name; a tap opens its page.
 */
public class ArticleInfoCellHolder extends CardCellHolder {

    private ArticleInfo info;

    public ArticleInfoCellHolder(Context context, String category, int listType, long cardId, int index,
            AtomicBoolean loading) {
        super(context, category, listType, cardId, index, loading);
    }

    public void bind(int position, ArticleInfo articleInfo) {
        index = position;
        info = articleInfo;
        show(articleInfo.name, null, null);
    }

    @Override
    public void onClick(View v) {
        // With no bound info or a non-positive media id there is nothing to open, so the tap is
        // dropped without logging.
        if (info == null || info.mediaId <= 0L) {
            return;
        }
        EventLogger.logEvent(context, "card", "click_pgc_" + (index + 1));
        Intent intent = new Intent(context, PgcActivity.class);
        intent.putExtra("mediaid", info.mediaId);
        intent.putExtra("from_category", category);
        // Starting an activity from a non-activity context needs a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void recycle() {
        super.recycle();
        info = null;
    }
}
