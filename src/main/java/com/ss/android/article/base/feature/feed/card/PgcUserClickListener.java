/*
 * Opens the media page of a recommended user tapped in the users header. The user's info is read
 * from the view's tag, and taps without a positive media id are ignored. Otherwise the click is
 * logged and the PGC activity is started with the media id and the adapter's current category
 * name.
 */
package com.ss.android.article.base.feature.feed.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.feature.article.ArticleInfo;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.common.stats.MobClickCombiner;

/**
 * A tap on a PGC user of a users header opens the user's media page; the view's tag is the
 * user's ArticleInfo.
 */
class PgcUserClickListener implements View.OnClickListener {

    private final ArticleListAdapter adapter;

    PgcUserClickListener(ArticleListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof ArticleInfo) || ((ArticleInfo) tag).mediaId <= 0L) {
            return;
        }
        Context context = v.getContext();
        MobClickCombiner.onEvent(context, "video", "click_pgc_user");
        Intent intent = new Intent(context, PgcActivity.class);
        intent.putExtra("mediaid", ((ArticleInfo) tag).mediaId);
        intent.putExtra("from_category", adapter.categoryName);
        // Android needs FLAG_ACTIVITY_NEW_TASK when the tapped view's context is not an activity;
        // from an activity the page opens on the current task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
