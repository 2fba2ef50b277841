package com.ss.android.article.base.feature.feed.card;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.feature.article.ArticleInfo;
import com.ss.android.article.base.feature.pgc.PgcActivity;

/**
 * On a video row: the comment button of the switch style opens or closes the row's info panel
 * (closing the panels of the other rows), and the author area opens the author's page.
 */
class CommentClickListener implements View.OnClickListener {

    private final FeedItemHolder2 holder;

    CommentClickListener(FeedItemHolder2 holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.article == null) {
            return;
        }
        if (v == holder.switchCommentButton && holder.videoSwitchInfoLayout != null) {
            boolean open = holder.videoSwitchInfoLayout.getVisibility() != View.VISIBLE;
            if (open) {
                FeedItemHolder2.collapseOtherSwitches(holder.rootLayout);
            }
            holder.videoSwitchInfoLayout.setVisibility(open ? View.VISIBLE : View.GONE);
            holder.bindCommentText();
            FeedItemHolder2.reportEvent(holder, open ? "video_switch_open" : "video_switch_close");
            return;
        }
        ArticleInfo info = holder.article.mediaInfo;
        if (info == null || info.mediaId <= 0L) {
            return;
        }
        FeedItemHolder2.reportEvent(holder, "click_pgc_author");
        Intent intent = new Intent(holder.context, PgcActivity.class);
        intent.putExtra("mediaid", info.mediaId);
        if (!(holder.context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        holder.context.startActivity(intent);
    }
}
