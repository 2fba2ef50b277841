/*
 * Two entry points fill an ArticleQueryObj in place. queryArticles builds a GET URL from the
 * query, parses the JSON answer into feed items, sets paging times and flags, and stores the items
 * under the query's category key; queryLocal reads that stored list back and marks it as local.
 * Both set data, articleList, topTime and bottomTime through setResult. Both use a private
 * preferences file that maps each category key to its last save time, which queryLocal returns as
 * lastTime. fetchArticleDetail stands apart: it loads and stores one article's content for offline
 * reading.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.article.base.app.ArticleApplication;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.app.db.ArticleDBHelper;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.article.AppAd;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.Essay;
import com.ss.android.article.base.feature.article.FeedAd;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.detail.model.ArticleExtra;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.RelatedItem;
import com.ss.android.article.base.feature.feed.card.CellDislikeManager;
import com.ss.android.article.base.feature.feed.model.FilterWord;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.data.ImageInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the feed of a category from the news API and reads and writes it in the local
 * database. The feed is paged by behot time: a refresh asks for items newer than min_behot_time,
 * a load-more for items older than max_behot_time; the answer is
 * {"message": "success", "data": [item, ...], "has_more": bool, "login_status": 0|1, ...}.
 */
public final class FeedQueryHelper {

    /** the feed of a category */
    static final String FEED_URL = Constants.url("/2/article/v25/stream/");

    /**
     * Size limit of 1 MiB (1024 * 1024) passed to every feed GET.
     */
    private static final int MAX_RESPONSE = 1024 * 1024;
    /**
     * Preferences file that holds, for each category key, the time in milliseconds its list was
     * last written.
     */
    private static final String PREFS = "feed_query";

    private FeedQueryHelper() {
    }

    /**
     * Fetches the items the query asks for from the news API and fills the query's result fields;
     * the items are stored in the local database unless the query says not to. On failure the
     * error code is set and false is returned.
     */
    public static boolean queryArticles(Context context, ArticleQueryObj obj) {
        // Clears what an earlier local read of the same query object may have set, so a
        // local-first query that fell through to the network does not look cached.
        obj.fromLocal = false;
        obj.fromCache = false;
        obj.needRefresh = false;
        obj.lastTime = 0L;
        // Code used when the response is empty. The other failures set 12 when there is no
        // network, 17 when the message is not success (with error_code in errorValue), or a code
        // from ErrorHelper for anything thrown.
        int error = 18;
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                obj.error = 12;
                return false;
            }
            String response = NetworkUtils.executeGet(MAX_RESPONSE, buildFeedUrl(obj));
            if (response == null || response.length() == 0) {
                obj.error = error;
                return false;
            }
            JSONObject json = new JSONObject(response);
            if (!"success".equals(json.optString("message"))) {
                obj.error = 17;
                obj.errorValue = json.optLong("error_code");
                return false;
            }
            // Entries that can't be parsed are dropped, so items can be shorter than the data
            // array, or empty, even on a successful answer.
            List<FeedItem> items = parseItems(json.optJSONArray("data"), obj.category);
            setResult(obj, items);
            // When has_more is absent, more is assumed whenever this page brought at least one
            // item.
            obj.hasMore = json.optBoolean("has_more", !items.isEmpty());
            obj.isLogin = json.optInt("login_status") > 0;
            obj.showPgcHeader = json.optBoolean("show_pgc_header");
            obj.flags = json.optInt("flags");
            // Only a query with neither time bound counts as the full list; this flag is handed to
            // saveFeedItems below.
            obj.isFullList = obj.minTime <= 0 && obj.maxTime <= 0;
            JSONArray channels = json.optJSONArray("sub_channels");
            // When sub_channels is absent, the earlier subChannels value is left as it is.
            if (channels != null) {
                obj.subChannels = parseSubChannels(channels);
                obj.subChannelsFromCache = false;
            }
            // The dislikes sent with the query are taken (1: their items leave the list) unless
            // the server says otherwise; they are not sent again.
            if (obj.dislikeItems != null && !obj.dislikeItems.isEmpty()) {
                obj.actionType = json.optInt("action_type", 1);
            }
            // An empty page or a skipSave query writes nothing, not even the save time, so
            // lastTime keeps pointing at the previous write.
            if (!obj.skipSave && !items.isEmpty()) {
                ArticleDBHelper dbHelper = ArticleDBHelper.getInstance(context);
                if (dbHelper != null) {
                    dbHelper.saveFeedItems(obj.getCategoryKey(), items, obj.isFullList);
                }
                // Save time in milliseconds, stored under the same key as the items; queryLocal
                // hands it back as lastTime.
                prefs(context).edit().putLong(obj.getCategoryKey(), System.currentTimeMillis()).apply();
            }
            return true;
        } catch (Throwable t) {
            // Throwable catches JSON and network errors alike; result fields set before the
            // failure, such as data from setResult, stay on the object.
            Logger.w("FeedQueryHelper", "query feed failed: " + t);
            obj.error = ErrorHelper.getErrorCode(context, t);
            return false;
        }
    }

    /**
     * Reads the stored items of the query's category (older than maxTime when it is set). Returns
     * true when some were found; they are marked as a local, cached result.
     */
    static boolean queryLocal(Context context, ArticleQueryObj obj) {
        List<FeedItem> items = null;
        try {
            ArticleDBHelper dbHelper = ArticleDBHelper.getInstance(context);
            if (dbHelper != null) {
                items = dbHelper.queryFeedItems(obj.getCategoryKey(), obj.maxTime, obj.count);
            }
        } catch (Throwable t) {
            // A database error is only logged, and the read is treated as an empty result.
            Logger.w("FeedQueryHelper", "query local feed failed: " + t);
        }
        if (items == null) {
            items = new ArrayList<FeedItem>();
        }
        setResult(obj, items);
        obj.fromLocal = true;
        // fromCache, hasMore and the return value are true only when at least one item was found.
        obj.fromCache = !items.isEmpty();
        // A local result asks for a network refresh afterwards unless the device is offline.
        obj.needRefresh = !obj.offline;
        obj.hasMore = !items.isEmpty();
        // Full when the database filled the requested count: with count 20, 20 rows gives true and
        // 12 rows gives false.
        obj.isFullList = items.size() >= obj.count;
        // 0 when queryArticles has never saved this category key.
        obj.lastTime = prefs(context).getLong(obj.getCategoryKey(), 0L);
        return !items.isEmpty();
    }

    /**
     * Fetches the content of an article for offline reading and stores it; the returned extra
     * lists the article's images (gifs apart). Null when the content could not be had.
     */
    public static ArticleExtra fetchArticleDetail(CityManager cityManager, Article article, boolean full,
            String extra) throws Exception {
        // Exceptions from the fetch reach the caller; a null answer returns null before anything
        // is stored.
        JSONObject data = ArticleDetailLoader.fetchContent(article, full, extra);
        if (data == null) {
            return null;
        }
        ArticleDetailLoader.saveDetail(ArticleDBHelper.getInstance(ArticleApplication.getInst()), article,
                ArticleDetailLoader.toDetail(data));
        // Set only after saveDetail has returned, so an exception there leaves hasDetail
        // unchanged.
        article.hasDetail = true;
        if (cityManager != null) {
            cityManager.saveArticle(article);
        }
        ArticleExtra result = new ArticleExtra();
        result.gifImages = parseImages(data.optJSONArray("gif_images"));
        result.otherImages = parseImages(data.optJSONArray("image_detail"));
        // relatedItems is replaced only when the answer has a gallery; otherwise the article keeps
        // its current value.
        JSONArray gallery = data.optJSONArray("gallery");
        if (gallery != null) {
            article.relatedItems = parseGallery(gallery);
        }
        return result;
    }

    /** The pictures of a picture article, each with its caption. */
    private static List<RelatedItem> parseGallery(JSONArray array) {
        List<RelatedItem> items = new ArrayList<RelatedItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Null entries and entries without a parsable sub_image are skipped, so json is
            // non-null when sub_abstract is read below.
            ImageInfo image = json != null ? ImageInfo.fromJson(json.optJSONObject("sub_image"), true) : null;
            if (image != null) {
                RelatedItem item = new RelatedItem();
                item.image = image;
                item.text = json.optString("sub_abstract");
                items.add(item);
            }
        }
        return items;
    }

    private static List<ImageInfo> parseImages(JSONArray array) {
        List<ImageInfo> images = new ArrayList<ImageInfo>();
        if (array == null) {
            return images;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            ImageInfo info = json != null ? ImageInfo.fromJson(json, true) : null;
            if (info != null) {
                images.add(info);
            }
        }
        return images;
    }

    private static void setResult(ArticleQueryObj obj, List<FeedItem> items) {
        obj.data = items;
        obj.articleList = items;
        // top is the newest behot time and bottom the oldest positive one, so zero times never
        // become bottom. For example, times 300, 0 and 100 give top 300 and bottom 100; an empty
        // list gives 0 for both.
        long top = 0L;
        long bottom = 0L;
        for (FeedItem item : items) {
            if (item.behotTime > top) {
                top = item.behotTime;
            }
            if (item.behotTime > 0L && (bottom == 0L || item.behotTime < bottom)) {
                bottom = item.behotTime;
            }
        }
        obj.topTime = top;
        obj.bottomTime = bottom;
    }

    static String buildFeedUrl(ArticleQueryObj obj) {
        // Parameters are appended only when set. For example, category news, count 20 and minTime
        // 1500 give ?category=news&count=20&min_behot_time=1500 after FEED_URL.
        StringBuilder url = new StringBuilder(FEED_URL);
        url.append("?category=").append(encode(obj.category));
        url.append("&count=").append(obj.count);
        if (obj.minTime > 0L) {
            url.append("&min_behot_time=").append(obj.minTime);
        }
        if (obj.maxTime > 0L) {
            url.append("&max_behot_time=").append(obj.maxTime);
        }
        if (obj.city != null && obj.city.length() > 0) {
            url.append("&city=").append(encode(obj.city));
        }
        // An empty refreshType is still sent, whereas city and extra need a non-empty value.
        if (obj.refreshType != null) {
            url.append("&refresh_reason=").append(encode(obj.refreshType));
        }
        if (obj.extra != null && obj.extra.length() > 0) {
            url.append("&extra=").append(encode(obj.extra));
        }
        if (obj.hasFlag(ArticleQueryObj.CtrlFlag.onVideoTab)) {
            url.append("&list_entrance=video_tab");
        }
        // Group ids of the disliked items go out as one encoded JSON array; items without an
        // article are left out, so the array can be empty.
        if (obj.dislikeItems != null && !obj.dislikeItems.isEmpty()) {
            JSONArray ids = new JSONArray();
            for (FeedItem item : obj.dislikeItems) {
                if (item != null && item.article != null) {
                    ids.put(item.article.groupId);
                }
            }
            url.append("&dislike_ids=").append(encode(ids.toString()));
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            // A null value is encoded as an empty string.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Turns the data array into feed items: articles (cell type 0, the default) with their
     * Article parsed, essays (cell type 3), cards (cell type 17) with their articles as sub items, and ads
     * (cell type 10: an app ad, 16: a creative ad). Entries of other types or without an id are skipped.
     */
    static List<FeedItem> parseItems(JSONArray array, String category) {
        List<FeedItem> items = new ArrayList<FeedItem>();
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            // An entry without cell_type is read as an article.
            int cellType = json.optInt("cell_type", 0);
            FeedItem item = null;
            if (cellType == 0) {
                item = parseArticleItem(json, category);
            } else if (cellType == 3) {
                item = parseEssay(json, category);
            } else if (cellType == 17) {
                item = parseCard(json, category);
            } else if (cellType == 10 || cellType == 16) {
                item = parseAd(json, category, cellType);
            }
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private static FeedItem parseArticleItem(JSONObject json, String category) {
        long groupId = json.optLong("group_id");
        // Entries without a positive group_id are dropped, here and for each card sub item.
        if (groupId <= 0L) {
            return null;
        }
        Article article = new Article(groupId, json.optLong("item_id"), json.optInt("aggr_type"));
        article.parseFromJson(json);
        FeedItem item = new FeedItem(0);
        item.article = article;
        item.behotTime = json.optLong("behot_time");
        item.key = article.getItemKey();
        item.category = category;
        item.feedJson = json.toString();
        item.adId = json.optLong("ad_id");
        item.logExtra = json.optString("log_extra", null);
        item.isStick = json.optBoolean("is_stick");
        item.stickStyle = json.optInt("stick_style");
        item.displayType = json.optInt("display_type");
        item.flags = json.optInt("cell_flag");
        item.publishTime = json.optLong("publish_time");
        item.source = article.source;
        item.label = json.optString("label", null);
        item.commentInfo = json.optString("comment_info", null);
        item.filterWords = FilterWord.parseList(json.optJSONArray("filter_words"));
        return item;
    }

    /** An essay row: its text, its first picture and its counts. */
    public static FeedItem parseEssay(JSONObject json, String category) {
        long groupId = json.optLong("group_id");
        if (groupId <= 0L) {
            return null;
        }
        Essay essay = new Essay(groupId);
        essay.parseFromJson(json);
        essay.content = json.optString("content");
        JSONArray images = json.optJSONArray("image_detail");
        // Only the first picture of image_detail is used.
        essay.image = images != null ? ImageInfo.fromJson(images.optJSONObject(0), true) : null;
        FeedItem item = new FeedItem(3);
        item.groupArticle = essay;
        item.behotTime = json.optLong("behot_time");
        item.key = essay.getItemKey();
        item.category = category;
        item.feedJson = json.toString();
        item.filterWords = FilterWord.parseList(json.optJSONArray("filter_words"));
        return item;
    }

    private static FeedItem parseCard(JSONObject json, String category) {
        JSONArray data = json.optJSONArray("data");
        // A card is dropped when it has no data, has no positive id, was disliked in this
        // category, or none of its entries parse as articles.
        if (data == null || data.length() == 0) {
            return null;
        }
        long cardId = json.optLong("id");
        if (cardId <= 0L) {
            return null;
        }
        if (CellDislikeManager.getInstance().isDisliked(cardId, category)) {
            return null;
        }
        FeedItem card = new FeedItem(17);
        card.behotTime = json.optLong("behot_time");
        card.key = "card_" + cardId;
        card.feedId = cardId;
        card.category = category;
        card.feedJson = json.toString();
        card.title = json.optString("title", null);
        card.subTitle = json.optString("sub_title", null);
        card.jumpUrl = json.optString("jump_url", null);
        card.subItems = new ArrayList<FeedItem>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject sub = data.optJSONObject(i);
            // Sub entries go through the article parser with the card's category, so the same
            // group_id rule applies to them.
            FeedItem subItem = sub != null ? parseArticleItem(sub, category) : null;
            if (subItem != null) {
                card.subItems.add(subItem);
            }
        }
        return card.subItems.isEmpty() ? null : card;
    }

    /** An ad row, keyed by its ad id: an app ad (cell type 10) or a creative ad leading to a page (16). */
    private static FeedItem parseAd(JSONObject json, String category, int cellType) {
        // Type 10 is read by ArticleInfo.parseAppAd and cast to AppAd below; type 16 starts as an
        // empty FeedAd and is filled from the entry's fields.
        FeedAd ad = cellType == 10 ? ArticleInfo.parseAppAd(json) : new FeedAd();
        if (cellType == 16) {
            ad.id = json.optLong("id");
            ad.title = json.optString("title");
            ad.label = json.optString("label");
            ad.source = json.optString("source");
            ad.webUrl = json.optString("web_url");
            ad.webTitle = json.optString("web_title");
            ad.imageUrl = json.optString("image_url", null);
            ad.imageWidth = json.optInt("image_width");
            ad.imageHeight = json.optInt("image_height");
        }
        // An ad that isValid rejects is dropped before any item is made.
        if (!ad.isValid()) {
            return null;
        }
        FeedItem item = new FeedItem(cellType);
        item.adId = ad.id;
        item.key = "ad_" + ad.id;
        // no reasons to pick: its dislike is the plain menu
        item.filterWords = new ArrayList<FilterWord>();
        item.behotTime = json.optLong("behot_time");
        item.category = category;
        item.feedJson = json.toString();
        // An app ad is set on appAd, ad and downloadAd; a creative ad is set only on feedAd.
        if (cellType == 10) {
            item.appAd = (AppAd) ad;
            item.ad = ad;
            item.downloadAd = item.appAd;
        } else {
            item.feedAd = ad;
        }
        return item;
    }

    private static List<SubChannel> parseSubChannels(JSONArray array) {
        List<SubChannel> channels = new ArrayList<SubChannel>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Null entries and channels that fail isValid are skipped; an array of only such
            // entries gives an empty list, which still replaces subChannels.
            if (json == null) {
                continue;
            }
            SubChannel channel = new SubChannel();
            channel.parse(json);
            if (channel.isValid()) {
                channels.add(channel);
            }
        }
        return channels;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
