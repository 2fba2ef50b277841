/*
 * Keeps the app's article data in one SQLite database with three tables: feed rows per category
 * keyed by category and item key, each holding its server JSON; per-article state keyed by item
 * key; and downloaded contents keyed by item key. Feed writes run in one transaction and store
 * each row's article along with it. A feed read rebuilds rows from their JSON through
 * parseFeedItem, then merges the stored article state into them with loadArticleState. The public
 * and package methods are synchronized on the single instance, so calls from different threads run
 * one after another.
 */
package com.ss.android.article.base.feature.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.detail.model.ArticleDetail;
import com.ss.android.article.base.feature.feed.presenter.FeedQueryHelper;
import com.ss.android.common.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's article database: the stored feed of each category (the server JSON of each row),
 * the articles with their read, impression, comment and offline state, and the downloaded
 * article contents.
 */
public class ArticleDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "ArticleDBHelper";
    private static final String DB_NAME = "article.db";
    /**
     * Raising this version makes onUpgrade drop and rebuild every table, which loses the stored
     * feeds, article state and contents.
     */
    private static final int DB_VERSION = 1;

    static final String T_FEED = "feed_item";
    static final String T_ARTICLE = "article";
    static final String T_DETAIL = "article_detail";

    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static ArticleDBHelper sInstance;

    private ArticleDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /** The one helper of the app; null without a context. */
    public static synchronized ArticleDBHelper getInstance(Context context) {
        // Only the application context is kept, so the lasting helper holds no activity; a null
        // context before the first real call leaves sInstance null and returns null.
        if (sInstance == null && context != null) {
            sInstance = new ArticleDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key lets one item sit in several categories, while a repeat within one
        // category replaces its row; disliked rows stay stored and are filtered out on read.
        db.execSQL("CREATE TABLE " + T_FEED + " (category TEXT NOT NULL, item_key TEXT NOT NULL,"
                + " cell_type INTEGER, behot_time INTEGER, json TEXT, read_timestamp INTEGER DEFAULT 0,"
                + " disliked INTEGER DEFAULT 0, PRIMARY KEY (category, item_key))");
        // One row per item key holds the state merged into articles on read; item_type is written
        // only by ensureArticleRow and cache_time only through updateArticleColumn.
        db.execSQL("CREATE TABLE " + T_ARTICLE + " (item_key TEXT PRIMARY KEY, group_id INTEGER,"
                + " item_id INTEGER, aggr_type INTEGER, item_type INTEGER DEFAULT 0,"
                + " read_timestamp INTEGER DEFAULT 0, impression_timestamp INTEGER DEFAULT 0,"
                + " comment_count INTEGER DEFAULT 0, digg_count INTEGER DEFAULT 0,"
                + " bury_count INTEGER DEFAULT 0, user_digg INTEGER DEFAULT 0,"
                + " user_bury INTEGER DEFAULT 0, user_repin INTEGER DEFAULT 0,"
                + " cache_time INTEGER DEFAULT 0, has_detail INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + T_DETAIL + " (item_key TEXT PRIMARY KEY, group_id INTEGER,"
                + " item_id INTEGER, content TEXT, update_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is carried over: every version change empties all three tables before onCreate
        // builds them again.
        db.execSQL("DROP TABLE IF EXISTS " + T_FEED);
        db.execSQL("DROP TABLE IF EXISTS " + T_ARTICLE);
        db.execSQL("DROP TABLE IF EXISTS " + T_DETAIL);
        onCreate(db);
    }

    // ------------------------------------------------------------------ feed

    /**
     * Stores the rows of a category's feed; a full list replaces what was stored. Rows without
     * their server JSON (feedJson) cannot be read back and are left out.
     */
    public synchronized void saveFeedItems(String category, List<FeedItem> items, boolean fullList) {
        if (category == null || items == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting inside the same transaction means a failure part-way rolls the delete back
            // too, so the category keeps its old list instead of ending up empty.
            if (fullList) {
                db.delete(T_FEED, "category=?", new String[] {category});
            }
            for (FeedItem item : items) {
                String key = item.getItemKey();
                // Both are needed: the key is half the primary key, and the JSON is the only thing
                // parseFeedItem can rebuild the row from.
                if (key == null || item.feedJson == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("category", category);
                values.put("item_key", key);
                values.put("cell_type", item.cellType);
                values.put("behot_time", item.behotTime);
                values.put("json", item.feedJson);
                values.put("read_timestamp", item.readTimeStamp);
                values.put("disliked", item.disliked ? 1 : 0);
                // CONFLICT_REPLACE overwrites a row with the same category and key, so loading a
                // page again updates its rows instead of failing.
                db.insertWithOnConflict(T_FEED, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (item.article != null) {
                    // The article is written through the same db handle, so it is part of this
                    // transaction and rolls back with the feed rows.
                    saveArticle(db, item.article);
                }
            }
            // Without this call endTransaction rolls back; an exception skips it, so a failed save
            // keeps nothing and is only logged.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.w(TAG, "saveFeedItems failed: " + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored rows of a category, newest first, older than maxTime when it is positive, at most
     * count; disliked rows are left out. Articles get their stored read and comment state.
     */
    public synchronized List<FeedItem> queryFeedItems(String category, long maxTime, int count) {
        List<FeedItem> items = new ArrayList<>();
        if (category == null) {
            return items;
        }
        // With maxTime 1000 only rows of the category with behot_time below 1000 match, which is
        // the page older than the oldest one shown; maxTime 0 or less gives the newest rows.
        String where = "category=? AND disliked=0" + (maxTime > 0L ? " AND behot_time<?" : "");
        String[] args = maxTime > 0L ? new String[] {category, String.valueOf(maxTime)}
                : new String[] {category};
        Cursor cursor = getReadableDatabase().query(T_FEED,
                new String[] {"cell_type", "json", "read_timestamp"}, where, args, null, null,
                "behot_time DESC", count > 0 ? String.valueOf(count) : null);
        try {
            while (cursor.moveToNext()) {
                // Rows whose JSON no longer parses come back null and are dropped, so fewer than
                // count items can be returned.
                FeedItem item = parseFeedItem(cursor.getInt(0), cursor.getString(1), category);
                if (item != null) {
                    // The read time comes from its column rather than the JSON, because
                    // updateFeedRow can change the column without touching the JSON.
                    item.readTimeStamp = cursor.getLong(2);
                    items.add(item);
                }
            }
        } finally {
            cursor.close();
        }
        // State is merged after the cursor is closed; loadArticleState runs its own query, and the
        // lock is reentrant, so calling it from here does not block.
        for (FeedItem item : items) {
            if (item.article != null) {
                loadArticleState(item.article);
            }
            if (item.subItems != null) {
                for (FeedItem sub : item.subItems) {
                    if (sub.article != null) {
                        loadArticleState(sub.article);
                    }
                }
            }
        }
        return items;
    }

    /** Rebuilds a stored row: an article (cell type 0), an essay (3) or a card of articles (17). */
    static FeedItem parseFeedItem(int cellType, String json, String category) {
        try {
            JSONObject obj = new JSONObject(json);
            // Any other cell type, or any parse exception, yields null, which queryFeedItems
            // treats as an unreadable row.
            if (cellType == FeedItem.CELL_ARTICLE) {
                return parseArticleItem(obj, category);
            }
            if (cellType == FeedItem.CELL_ESSAY) {
                return FeedQueryHelper.parseEssay(obj, category);
            }
            if (cellType == FeedItem.CELL_CARD) {
                JSONArray data = obj.optJSONArray("data");
                if (data == null) {
                    return null;
                }
                FeedItem card = new FeedItem(FeedItem.CELL_CARD);
                card.behotTime = obj.optLong("behot_time");
                // The card's key is built from its id; for example, id 42 gives the key card_42.
                card.key = "card_" + obj.optLong("id");
                card.category = category;
                card.feedJson = json;
                card.subItems = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    FeedItem sub = parseArticleItem(data.optJSONObject(i), category);
                    if (sub != null) {
                        // Each sub-article's read mark is kept inside the card JSON under
                        // read_time_stamp, since card members have no feed rows of their own.
                        sub.readTimeStamp = data.optJSONObject(i).optLong("read_time_stamp");
                        card.subItems.add(sub);
                    }
                }
                // A card with no readable article is dropped rather than shown empty.
                return card.subItems.isEmpty() ? null : card;
            }
        } catch (Exception e) {
            Logger.w(TAG, "bad stored feed row: " + e);
        }
        return null;
    }

    private static FeedItem parseArticleItem(JSONObject json, String category) {
        // A missing or non-positive group_id means the JSON names no article, so the row is
        // skipped.
        if (json == null || json.optLong("group_id") <= 0L) {
            return null;
        }
        Article article = new Article(json.optLong("group_id"), json.optLong("item_id"),
                json.optInt("aggr_type"));
        article.parseFromJson(json);
        FeedItem item = new FeedItem(FeedItem.CELL_ARTICLE);
        item.article = article;
        // The sub-object's own JSON is kept, so a card member carries only its part of the card.
        item.feedJson = json.toString();
        item.behotTime = json.optLong("behot_time");
        item.key = article.getItemKey();
        item.category = category;
        item.adId = json.optLong("ad_id");
        // The null fallback leaves logExtra null when the field is absent.
        item.logExtra = json.optString("log_extra", null);
        item.isStick = json.optBoolean("is_stick");
        item.stickStyle = json.optInt("stick_style");
        item.displayType = json.optInt("display_type");
        return item;
    }

    // ------------------------------------------------------------------ articles

    /** Stores the state of an article (read, impression, counts, user actions). */
    public synchronized void saveArticle(Article article) {
        if (article != null) {
            saveArticle(getWritableDatabase(), article);
        }
    }

    private void saveArticle(SQLiteDatabase db, Article article) {
        ContentValues values = new ContentValues();
        values.put("item_key", article.getItemKey());
        values.put("group_id", article.groupId);
        values.put("item_id", article.itemId);
        values.put("aggr_type", article.aggrType);
        values.put("comment_count", article.commentCount);
        values.put("digg_count", article.diggCount);
        values.put("bury_count", article.buryCount);
        values.put("user_digg", article.userDigg ? 1 : 0);
        values.put("user_bury", article.userBury ? 1 : 0);
        values.put("user_repin", article.userRepin ? 1 : 0);
        values.put("has_detail", article.hasDetail ? 1 : 0);
        // Times are written only when set, so a zero in memory never wipes a stored read or
        // impression time; counts and flags are always overwritten.
        if (article.readTimestamp > 0L) {
            values.put("read_timestamp", article.readTimestamp);
        }
        if (article.impressionTimestamp > 0L) {
            values.put("impression_timestamp", article.impressionTimestamp);
        }
        // Updating first and inserting only when no row matched keeps the columns left out of
        // values, such as item_type and cache_time, instead of replacing the whole row.
        if (db.update(T_ARTICLE, values, "item_key=?", new String[] {article.getItemKey()}) == 0) {
            db.insert(T_ARTICLE, null, values);
        }
    }

    /** Reads the stored state of an article into it; false when it was never stored. */
    public synchronized boolean loadArticleState(Article article) {
        // The article must be non-null; its item key selects the row.
        Cursor cursor = getReadableDatabase().query(T_ARTICLE,
                new String[] {"read_timestamp", "impression_timestamp", "comment_count",
                        "digg_count", "bury_count", "user_digg", "user_bury", "user_repin",
                        "has_detail"},
                "item_key=?", new String[] {article.getItemKey()}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            // Stored numbers merge by maximum and flags by OR, so loading never lowers a count or
            // clears a user action the object already has; for example, a fresh comment count of 5
            // against a stored 8 becomes 8.
            article.readTimestamp = Math.max(article.readTimestamp, cursor.getLong(0));
            article.impressionTimestamp = Math.max(article.impressionTimestamp, cursor.getLong(1));
            article.commentCount = Math.max(article.commentCount, cursor.getInt(2));
            article.diggCount = Math.max(article.diggCount, cursor.getInt(3));
            article.buryCount = Math.max(article.buryCount, cursor.getInt(4));
            article.userDigg = article.userDigg || cursor.getInt(5) != 0;
            article.userBury = article.userBury || cursor.getInt(6) != 0;
            article.userRepin = article.userRepin || cursor.getInt(7) != 0;
            article.hasDetail = article.hasDetail || cursor.getInt(8) != 0;
            return true;
        } finally {
            cursor.close();
        }
    }

    /** Stores when the article was last shown in a list. */
    public synchronized void updateImpression(Article article) {
        if (article == null) {
            return;
        }
        // An existing impression time is kept, so the stored time is the first display time.
        if (article.impressionTimestamp <= 0L) {
            article.impressionTimestamp = System.currentTimeMillis();
        }
        saveArticle(getWritableDatabase(), article);
    }

    /** Updates one column of an item's row (item key, or group id when the key is unknown). */
    synchronized int updateArticleColumn(long groupId, long itemId, ContentValues values) {
        String key = Article.makeItemKey(groupId, itemId);
        // A row matches on the item key or, when itemId is 0, on any row with the group id, since
        // the third argument compares the text of itemId with '0'. For example, groupId 7 with
        // itemId 0 updates every row of group 7, while itemId 9 updates only the row keyed by 7
        // and 9.
        return getWritableDatabase().update(T_ARTICLE, values, "item_key=? OR (group_id=? AND ?='0')",
                new String[] {key, String.valueOf(groupId), String.valueOf(itemId)});
    }

    /** Inserts a bare row for an item so that its state can be kept. */
    synchronized void ensureArticleRow(long groupId, long itemId, int aggrType, int itemType) {
        ContentValues values = new ContentValues();
        values.put("item_key", Article.makeItemKey(groupId, itemId));
        values.put("group_id", groupId);
        values.put("item_id", itemId);
        values.put("aggr_type", aggrType);
        values.put("item_type", itemType);
        // CONFLICT_IGNORE leaves an existing row untouched, so callers can run this before each
        // update without resetting stored state.
        getWritableDatabase().insertWithOnConflict(T_ARTICLE, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Updates the stored feed row of an item (read time, dislike, JSON). */
    synchronized void updateFeedRow(String category, String itemKey, ContentValues values) {
        // Without a category, the values go to the item's rows in every category, so a read time
        // set this way shows wherever the item is stored.
        if (category == null) {
            getWritableDatabase().update(T_FEED, values, "item_key=?", new String[] {itemKey});
        } else {
            getWritableDatabase().update(T_FEED, values, "category=? AND item_key=?",
                    new String[] {category, itemKey});
        }
    }

    // ------------------------------------------------------------------ contents

    public synchronized void saveDetail(Article article, ArticleDetail detail) {
        if (article == null || detail == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("item_key", article.getItemKey());
        values.put("group_id", article.groupId);
        values.put("item_id", article.itemId);
        values.put("content", detail.content);
        // This write time is what the freshness check in queryDetail compares against.
        values.put("update_time", System.currentTimeMillis());
        // A new content replaces the old row for the same item key.
        getWritableDatabase().insertWithOnConflict(T_DETAIL, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored content of an article, or null. With onlyFresh, contents older than a day are
     * not returned.
     */
    public synchronized ArticleDetail queryDetail(Article article, boolean onlyFresh) {
        if (article == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(T_DETAIL, new String[] {"content", "update_time"},
                "item_key=?", new String[] {article.getItemKey()}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // A day is 24 × 3600 × 1000 = 86,400,000 ms, so a content saved 25 hours ago is
            // withheld when onlyFresh is true but is still returned when it is false.
            if (onlyFresh && System.currentTimeMillis() - cursor.getLong(1) > 24L * 3600L * 1000L) {
                return null;
            }
            ArticleDetail detail = new ArticleDetail();
            detail.content = cursor.getString(0);
            return detail;
        } finally {
            cursor.close();
        }
    }
}
