package com.ss.android.article.base.feature.feed.card;

import android.content.Context;

import com.ss.android.article.base.feature.article.ArticleInfo;
import com.ss.android.article.base.feature.article.FeedItem;

/**
 * Applies a follow or unfollow of a user to the media shown in feed items.
 */
final class FollowStateHelper {

    private FollowStateHelper() {
    }

    /**
     * Marks the media of the user as followed (state 1) or not, in the item's article and in the
     * media listed by a card. Returns whether anything changed.
     */
    static boolean updateFollowState(Context context, FeedItem item, long userId, int followState) {
        if (item == null || userId <= 0L) {
            return false;
        }
        boolean follow = followState == 1;
        boolean changed = false;
        if (item.article != null) {
            changed = update(item.article.mediaInfo, userId, follow);
        }
        if (item.infos != null) {
            for (ArticleInfo info : item.infos) {
                changed |= update(info, userId, follow);
            }
        }
        if (item.subItems != null) {
            for (FeedItem sub : item.subItems) {
                changed |= updateFollowState(context, sub, userId, followState);
            }
        }
        return changed;
    }

    private static boolean update(ArticleInfo info, long userId, boolean follow) {
        if (info == null || info.userId != userId || info.entry == null || info.entry.isSubscribed() == follow) {
            return false;
        }
        info.entry.setSubscribed(follow);
        return true;
    }
}
