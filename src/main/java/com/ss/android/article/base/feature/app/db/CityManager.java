package com.ss.android.article.base.feature.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.Article2;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.common.util.PrefsUtils;

/**
 * Keeps what the user did to items in the article database: read and cache times, comment
 * counts, dislikes and the stored rows of the feed. Its writes are small and run on the caller's
 * thread.
 */
public class CityManager {

    private static CityManager sInstance;

    private final ArticleDBHelper db;
    private final SharedPreferences dislikes;

    private CityManager(Context context) {
        db = ArticleDBHelper.getInstance(context);
        dislikes = context.getSharedPreferences("feed_dislike", Context.MODE_PRIVATE);
    }

    /** The one manager of the app; null without a context. */
    public static synchronized CityManager getInstance(Context context) {
        if (sInstance == null && context != null) {
            sInstance = new CityManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Stores all the state of an article. */
    public void saveArticle(Article article) {
        db.saveArticle(article);
    }

    /** Stores the article after its detail page changed it (counts, user actions, read time). */
    public void update(Article article) {
        db.saveArticle(article);
    }

    public void saveArticleReadTime(Article article) {
        if (article == null) {
            return;
        }
        db.saveArticle(article);
        ContentValues values = new ContentValues();
        values.put("read_timestamp", article.readTimestamp);
        db.updateFeedRow(null, article.getItemKey(), values);
    }

    /** Stores the read time of the article shown by the detail page. */
    public void updateReadTime(Article article) {
        if (article != null) {
            article.readTimestamp = article.visitTime > 0L ? article.visitTime : System.currentTimeMillis();
            saveArticleReadTime(article);
        }
    }

    /**
     * Stores a read time of an item. isRead true sets the time the item was read, false the time
     * its content was loaded (its cache time).
     */
    public void updateReadTimestamp(long groupId, long itemId, long time, boolean isRead) {
        db.ensureArticleRow(groupId, itemId, 0, 0);
        ContentValues values = new ContentValues();
        values.put(isRead ? "read_timestamp" : "cache_time", time);
        db.updateArticleColumn(groupId, itemId, values);
    }

    /** Stores when the content of an item was downloaded; cached false clears it. */
    public void updateCacheTime(long groupId, long itemId, long time, boolean cached) {
        db.ensureArticleRow(groupId, itemId, 0, 0);
        ContentValues values = new ContentValues();
        values.put("cache_time", cached ? time : 0L);
        values.put("has_detail", cached ? 1 : 0);
        db.updateArticleColumn(groupId, itemId, values);
    }

    public void updateCommentCount(long groupId, long itemId, int count) {
        db.ensureArticleRow(groupId, itemId, 0, 0);
        ContentValues values = new ContentValues();
        values.put("comment_count", count);
        db.updateArticleColumn(groupId, itemId, values);
    }

    /** Stores the read time of an essay. */
    public void saveArticle2ReadTime(Article2 article) {
        if (article == null) {
            return;
        }
        db.ensureArticleRow(article.groupId, article.itemId, article.aggrType, 3);
        ContentValues values = new ContentValues();
        values.put("read_timestamp", article.readTimestamp);
        values.put("comment_count", article.commentCount);
        values.put("digg_count", article.diggCount);
        values.put("bury_count", article.buryCount);
        values.put("user_digg", article.userDigg ? 1 : 0);
        values.put("user_bury", article.userBury ? 1 : 0);
        db.updateArticleColumn(article.groupId, article.itemId, values);
    }

    /** Stores that an essay was read on its detail page. */
    public void saveReadRecord(Article2 article) {
        saveArticle2ReadTime(article);
    }

    /** Stores the read time of a row that is neither an article nor an essay. */
    public void saveItemReadTime(FeedItem item) {
        String key = item == null ? null : item.getItemKey();
        if (key == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("read_timestamp", item.readTimeStamp);
        db.updateFeedRow(item.category, key, values);
    }

    /** Stores a row of the feed again (its JSON changed, for example a card's read marks). */
    public void saveFeedItem(FeedItem item) {
        String key = item == null ? null : item.getItemKey();
        if (key == null || item.feedJson == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("json", item.feedJson);
        values.put("read_timestamp", item.readTimeStamp);
        values.put("disliked", item.disliked ? 1 : 0);
        db.updateFeedRow(item.category, key, values);
    }

    /**
     * Records a dislike of a row of a category; a second call for the same row takes it back.
     */
    public void onItemDisliked(int cellType, String category, long feedId) {
        String key = cellType + "_" + category + "_" + feedId;
        SharedPreferences.Editor editor = dislikes.edit();
        if (dislikes.contains(key)) {
            editor.remove(key);
        } else {
            editor.putLong(key, System.currentTimeMillis());
        }
        PrefsUtils.apply(editor);
    }
}
