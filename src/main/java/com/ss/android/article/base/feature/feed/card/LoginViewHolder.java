/*
 * Shows the feed row that invites the user to log in and opens the mobile login screen when it is
 * tapped. applyBindState adds the entry's title, and its text as an info label when there is any,
 * on top of the base binding. onRowClick logs the click with the entry id and then starts the
 * login activity.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.feature.feed.model.LoginEntry;
import com.ss.android.article.base.feature.user.account.MobileActivity;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.newmedia.app.ImageLoader;
import com.ss.android.sdk.app.ItemActionHelper;
import com.ss.android.sdk.app.ListLayoutHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The row that invites the user to log in; a tap opens the login screen.
 */
public class LoginViewHolder extends FeedItemViewHolder {

    public LoginViewHolder(Context context, NetworkMonitor networkMonitor,
            ArticleListAdapter.ItemEventListener listener, ItemActionHelper actionHelper, ImageLoader imageLoader,
            int displayMode, ListLayoutHelper layoutHelper, int columnWidth, int coverHeight, int itemWidth,
            int imageHeight, AtomicBoolean scrolling) {
        super(context, networkMonitor, listener, actionHelper, displayMode, layoutHelper, columnWidth, coverHeight,
                itemWidth, imageHeight, scrolling);
    }

    @Override
    protected void applyBindState() {
        super.applyBindState();
        LoginEntry entry = feedItem.loginEntry;
        // Without an entry the row keeps only what the base binding set.
        if (entry == null) {
            return;
        }
        titleText.setText(entry.title);
        InfoLayout.InfoData data = InfoLayout.InfoData.obtain();
        // Flag 16 and the label are set together and only for non-empty text, so an empty or null
        // text leaves the info line without a label.
        if (entry.text != null && entry.text.length() > 0) {
            data.flags |= 16;
            data.label = entry.text;
        }
        bindInfo(infoLayout, data);
    }

    @Override
    protected void onRowClick(View v) {
        // A tap can arrive before any item is bound, so a null item is ignored like a missing
        // entry.
        LoginEntry entry = feedItem != null ? feedItem.loginEntry : null;
        if (entry == null) {
            return;
        }
        EventLogger.onEvent(context, "login_register", "feed_login_click", entry.id, 0L);
        Intent intent = new Intent(context, MobileActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity; from an activity the login screen opens on the current task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
