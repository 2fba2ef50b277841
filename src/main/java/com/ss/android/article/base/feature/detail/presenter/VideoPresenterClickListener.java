/*
 * Routes each click in the video detail header by comparing the clicked view with the presenter's
 * view fields, so one instance can serve all of them. The branches that open the media page or
 * change the subscription first check the presenter's article info. The cover branches first check
 * its callback, so a header without them ignores those clicks.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.subscribe.manager.SubscribeTimer;

/**
 * Clicks of the video detail header: title and arrow fold the abstract, digg and bury vote, the
 * media's avatar or name opens its page, the button subscribes, and the cover plays or goes back.
 */
class VideoPresenterClickListener implements View.OnClickListener {
    private final VideoPresenter presenter;

    VideoPresenterClickListener(VideoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        VideoPresenter p = presenter;
        if (v == p.title || v == p.expandBtn) {
            // The new state is the opposite of expanded as read before the toggle, so the event
            // names the state being entered: tapping a folded header reports "detail_unfold".
            boolean expand = !p.expanded;
            p.setExpanded(expand);
            p.reportEvent(expand ? "detail_unfold" : "detail_fold");
        } else if (v == p.diggLayout) {
            p.handleDigg(true);
        } else if (v == p.buryLayout) {
            p.handleDigg(false);
        } else if (v == p.praiseBtn) {
            p.reportEvent("detail_praise");
        } else if (v == p.pgcAvatar || v == p.pgcName) {
            // The avatar and the name open the same media page, and only the event name tells them
            // apart.
            if (p.articleInfo != null) {
                p.reportEvent(v == p.pgcAvatar ? "detail_enter_pgc_avatar" : "detail_enter_pgc_name");
                Intent intent = new Intent(p.context, PgcActivity.class);
                intent.putExtra("mediaid", p.articleInfo.mediaId);
                intent.putExtra("source", "video_detail");
                p.context.startActivity(intent);
            }
        } else if (v == p.subscribeBtn) {
            // A tap while the info is loading is dropped, not queued, and so is a tap when there
            // is no entry to subscribe to.
            if (p.articleInfo != null && p.articleInfo.entry != null && !p.articleInfo.isLoading()) {
                boolean subscribe = !p.articleInfo.isSubscribed();
                p.reportEvent(subscribe ? "detail_subscribe" : "detail_unsubscribe");
                SubscribeTimer.getInstance().subscribe(p.articleInfo.entry, subscribe);
                // The subscribe views are refreshed as soon as SubscribeTimer.subscribe returns.
                p.updateSubscribeViews();
            }
        } else if (v == p.coverPlayIcon) {
            if (p.callback != null) {
                p.callback.reset();
            }
        } else if (v == p.coverBackBtn) {
            if (p.callback != null) {
                p.callback.release();
            }
        }
    }
}
