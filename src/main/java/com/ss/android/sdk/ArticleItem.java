package com.ss.android.sdk;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every item the app shows: its key (ids), its type, its counts, the user's actions on it and
 * its read and impression times.
 * <p>
 * The screens name some states twice or three times (the user's digg is userDigg, diggedByUser
 * and isDigged; the bury likewise; the favourite is userRepin, favorited and userFavorite;
 * closed comments are banComment and commentsClosed; the read time readTimestamp, readTime and
 * lastReadTime). {@link #parseFromJson} and {@link #copyItemFrom} set all names of a state.
 */
public abstract class ArticleItem extends ItemKey {

    /** The digg and bury state of an item. */
    public static class DiggStats extends com.ss.android.sdk.model.DiggStats {
    }

    public final ItemType itemType;

    public int commentCount;
    public int diggCount;
    public int buryCount;
    public int repinCount;
    public int favorCount;
    public int likeCount;
    public int playCount;
    public int watchCount;

    public boolean userDigg;
    public boolean diggedByUser;
    public boolean isDigged;
    public boolean userBury;
    public boolean buriedByUser;
    public boolean isBuried;
    public boolean userRepin;
    public boolean favorited;
    public boolean userFavorite;
    public boolean userLike;
    public boolean userDislike;

    /** The item waits for review and takes no comments yet. */
    public boolean pending;
    public boolean banComment;
    public boolean commentsClosed;
    public boolean deleted;
    public boolean hasDetail;
    public boolean detailLoaded;
    public boolean strikeThrough;
    public boolean showPgcInfo;

    /** Times in ms (impressionTime, lockTime, cacheTime in s where the API gives seconds). */
    public long readTimestamp;
    public long readTime;
    public long lastReadTime;
    public long visitTime;
    public long impressionTime;
    public long impressionTimestamp;
    public long lockTime;
    public long cacheTime;

    public long adId;
    public String shareUrl;
    public String abstractContent;
    public List<String> adTrackUrls;
    /** The comment the feed shows under the item, or null. */
    public CommentItem hotComment;

    public ArticleItem(ItemType itemType, long groupId, long itemId, int aggrType) {
        super(groupId, itemId, aggrType);
        this.itemType = itemType;
    }

    /** "i_" and the item id when it is positive, else "g_" and the group id. */
    public String getItemKey() {
        return itemId > 0 ? "i_" + itemId : "g_" + groupId;
    }

    public long getItemId() {
        return itemId;
    }

    /** The id of the newest comment the item carries, 0 for none. */
    public long getLatestCommentId() {
        return 0;
    }

    /** The comment to show first when the item's comments open (the latest one), 0 for none. */
    public long getRequestExtraId() {
        return getLatestCommentId();
    }

    /** Whether the item's detail is worth loading ahead: not deleted and not loaded yet. */
    public boolean isPreloadable() {
        return !deleted && !hasDetail && !detailLoaded;
    }

    public boolean needPreload() {
        return isPreloadable();
    }

    public void setImpressionTimestamp(long timestamp) {
        if (timestamp > 0) {
            impressionTimestamp = timestamp;
        }
    }

    /** The web page of the item to share, tagged with the platform and where it came from. */
    public String getShareUrl(String platform, String source) {
        String base = !StringUtils.isEmpty(shareUrl) ? shareUrl : Constants.url("/group/" + groupId + "/");
        UrlBuilder builder = new UrlBuilder(base);
        builder.addParam("utm_medium", platform);
        builder.addParam("utm_source", source);
        return builder.build();
    }

    /** Reads the counts, the user's actions and the share url of an item of the API. */
    public void parseFromJson(JSONObject json) {
        commentCount = json.optInt("comment_count", commentCount);
        diggCount = json.optInt("digg_count", diggCount);
        buryCount = json.optInt("bury_count", buryCount);
        repinCount = json.optInt("repin_count", repinCount);
        if (json.has("user_digg")) {
            setDigg(json.optInt("user_digg") > 0);
        }
        if (json.has("user_bury")) {
            setBury(json.optInt("user_bury") > 0);
        }
        if (json.has("user_repin")) {
            setFavorite(json.optInt("user_repin") > 0);
        }
        if (json.has("pending")) {
            pending = json.optInt("pending") > 0;
        }
        if (json.has("ban_comment")) {
            setCommentsClosed(json.optInt("ban_comment") > 0);
        }
        shareUrl = json.optString("share_url", shareUrl);
        JSONArray track = json.optJSONArray("ad_track_url_list");
        if (track != null) {
            adTrackUrls = new ArrayList<String>();
            for (int i = 0; i < track.length(); i++) {
                adTrackUrls.add(track.optString(i));
            }
        }
    }

    /** Takes the counts and states of the same item read elsewhere. */
    public void copyItemFrom(ArticleItem other) {
        if (other == null || other == this) {
            return;
        }
        commentCount = other.commentCount;
        diggCount = other.diggCount;
        buryCount = other.buryCount;
        repinCount = other.repinCount;
        likeCount = other.likeCount;
        setDigg(other.userDigg || other.diggedByUser || other.isDigged);
        setBury(other.userBury || other.buriedByUser || other.isBuried);
        setFavorite(other.userRepin || other.favorited || other.userFavorite);
        userLike = other.userLike;
        if (other.banComment || other.commentsClosed) {
            setCommentsClosed(true);
        }
        deleted = deleted || other.deleted;
        hasDetail = hasDetail || other.hasDetail;
        if (!StringUtils.isEmpty(other.shareUrl)) {
            shareUrl = other.shareUrl;
        }
        if (other.adTrackUrls != null) {
            adTrackUrls = other.adTrackUrls;
        }
    }

    public void setDigg(boolean digg) {
        userDigg = digg;
        diggedByUser = digg;
        isDigged = digg;
    }

    public void setBury(boolean bury) {
        userBury = bury;
        buriedByUser = bury;
        isBuried = bury;
    }

    public void setFavorite(boolean favorite) {
        userRepin = favorite;
        favorited = favorite;
        userFavorite = favorite;
    }

    public void setCommentsClosed(boolean closed) {
        banComment = closed;
        commentsClosed = closed;
    }
}
