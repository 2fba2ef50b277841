package com.ss.android.article.base.feature.article;

import com.ss.android.article.base.feature.feed.model.CardGroupData;
import com.ss.android.article.base.feature.feed.model.FilterWord;
import com.ss.android.article.base.feature.feed.model.ForumBlockData;
import com.ss.android.article.base.feature.feed.model.LoginEntry;
import com.ss.android.article.base.feature.feed.model.LoginInfo;
import com.ss.android.article.base.feature.feed.model.Panel;
import com.ss.android.article.base.feature.forum.model.ForumItem;
import com.ss.android.article.base.feature.game.GameItem;
import com.ss.android.newmedia.app.Mergeable;
import com.ss.android.sdk.model.CardCellData;

import java.util.List;

/**
 * One row of a feed: an article, an essay, an ad, a card of sub items, a tip or a panel, told
 * apart by its cell type. The feed's parser fills the public fields.
 */
public class FeedItem implements Mergeable {

    public static final int CELL_ARTICLE = 0;
    public static final int CELL_ESSAY = 3;
    public static final int CELL_APP_AD = 10;
    public static final int CELL_FEED_AD = 16;
    public static final int CELL_CARD = 17;
    public static final int CELL_PANEL = 25;
    /** A video cell that asks the user to log in. */
    public static final int CELL_VIDEO_LOGIN = 50;

    /** flags: the source line is hidden. */
    public static final int FLAG_HIDE_SOURCE = 0x1;
    /** flags: the comment count is hidden. */
    public static final int FLAG_HIDE_COMMENT_COUNT = 0x2;
    /** flags: the source shows its avatar. */
    public static final int FLAG_SOURCE_AVATAR = 0x4;
    /** flags: the item is a recommendation. */
    public static final int FLAG_RECOMMEND = 0x8;
    /** flags: the item is hot. */
    public static final int FLAG_HOT = 0x10;
    /** flags: the images show as a grid. */
    public static final int FLAG_GRID_IMAGE = 0x20;
    /** flags: the image shows on the right of the title. */
    public static final int FLAG_RIGHT_IMAGE = 0x40;

    public final int cellType;
    public int itemType;
    public String key;
    public String category;
    public long behotTime;
    public long groupId;
    public int groupFlag;
    public long feedId;
    public long impressionId;
    public int flags;
    public String extra;
    /** Where the comments of the opened item count from (sent with the detail statistics). */
    public String commentSource;
    public String feedJson;

    public Article article;
    public Essay groupArticle;
    public List<FeedItem> subItems;

    // ads
    public long adId;
    public String adSlotId;
    public String logExtra;
    public int adStyle;
    public int adLevel;
    public int adSource;
    public int displayType;
    public FeedAd ad;
    public FeedAd feedAd;
    public FeedAd lbsAd;
    public FeedAd cardAd;
    public FeedAd creativeAd;
    public AppAd appAd;
    public BannerAd bannerAd;
    public DownloadAd downloadAd;
    public List<FeedItem> embeddedAds;
    public List<String> trackUrls;
    public List<String> adTrackUrls;
    public List<String> clickTrackUrl;

    // state
    public boolean disliked;
    public boolean filtered;
    public long clickTime;
    public int actionState;
    public long readTime;
    public long readTimeStamp;
    public int listPosition = -1;
    public List<FilterWord> filterWords;

    // display
    public boolean isStick;
    public int stickStyle;
    public boolean isDayTip;
    public boolean insertFlag;
    public boolean hideDivider;
    public boolean hideTopDivider;
    public boolean hideBottomDivider;
    public int layoutStyle;
    public int cellStyle;
    public String label;
    public int labelStyle;
    public String labelText;
    public String source;
    public String sourceName;
    public int sourceIconStyle;
    public String sourceAvatarUrl;
    public String sourceOpenUrl;
    public long publishTime;
    public int pgcCount;
    public String commentInfo;
    public int tcHeadText;
    public int[] titleMarks;
    public int[] abstractMarks;

    // login and panel cells
    public LoginInfo loginInfo;
    public LoginEntry loginEntry;
    public Panel panel;
    public boolean refreshable;
    public boolean jumpable;

    // cards
    public int cardType;
    public int cardStyle;
    public String title;
    public String subTitle;
    public String jumpUrl;
    public boolean showFooter;
    public String footerText;
    public String footerUrl;
    public boolean noTopPadding;
    public boolean noBottomPadding;
    public List<CardCellData> cells;
    public List<ArticleInfo> infos;
    public List<CategoryItem> categories;
    public List<ForumItem> forumItems;
    public List<ForumBlockData> forumBlocks;
    public List<CardGroupData> groups;
    public List<GameItem> games;

    public FeedItem(int cellType) {
        this.cellType = cellType;
    }

    /** Whether the city manager keeps dislikes of items of this cell type. */
    public static boolean supportsCityFilter(int cellType) {
        return cellType == CELL_ARTICLE || cellType == CELL_ESSAY;
    }

    /** Whether a dislike of this cell type is reported to the server. */
    public static boolean supportsDislikeReport(int cellType) {
        return cellType == CELL_ARTICLE || cellType == CELL_ESSAY || cellType == CELL_APP_AD
                || cellType == CELL_FEED_AD;
    }

    /** The item's key: its own, else its article's. */
    public String getItemKey() {
        if (key != null) {
            return key;
        }
        return article != null ? article.getItemKey() : null;
    }

    @Override
    public String getKey() {
        return getItemKey();
    }

    /** Rows are merged one by one, by key. */
    @Override
    public boolean isGroupItem() {
        return false;
    }

    /** An article row of the feed (not an ad or a card) with its article. */
    public boolean isArticleFeed() {
        return isArticle() && adId <= 0L;
    }

    public boolean isArticle() {
        return cellType == CELL_ARTICLE && article != null;
    }

    public long getGroupId() {
        if (article != null) {
            return article.groupId;
        }
        if (groupArticle != null) {
            return groupArticle.groupId;
        }
        return groupId;
    }

    public long getItemId() {
        return article != null ? article.itemId : 0L;
    }

    public int getCellKind() {
        return cellType;
    }

    public long getAdId() {
        return adId;
    }

    public int getListPosition() {
        return listPosition;
    }

    /** The id of a card item, from its key "card_ID"; 0 for other items. */
    public long getCardId() {
        if (cellType != CELL_CARD || key == null || !key.startsWith("card_")) {
            return 0L;
        }
        try {
            return Long.parseLong(key.substring(5));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean isVideoCell() {
        return cellType == CELL_VIDEO_LOGIN && loginInfo != null;
    }

    public boolean isPanel() {
        return cellType == CELL_PANEL && panel != null;
    }

    public boolean supportsBatchRead() {
        return cellType == CELL_CARD && subItems != null && !subItems.isEmpty();
    }

    /** Marks the item filtered when it or its article was disliked or deleted. */
    public void updateState() {
        filtered = disliked || (article != null && article.deleted) || (groupArticle != null && groupArticle.deleted);
    }

    public void onClicked() {
        clickTime = System.currentTimeMillis();
        if (article != null) {
            article.lastReadTime = clickTime;
        }
    }

    public void setReadTimestamp(long time) {
        readTimeStamp = time;
    }

    public boolean hasPublishTime() {
        return publishTime > 0L;
    }

    public boolean hasVideoStyle() {
        return article != null && article.hasVideo();
    }

    public boolean hasLabel() {
        return label != null && label.length() > 0;
    }

    public boolean isSourceHidden() {
        return (flags & FLAG_HIDE_SOURCE) != 0;
    }

    public boolean showSource() {
        return !isSourceHidden();
    }

    public boolean showSourceAvatar() {
        return (flags & FLAG_SOURCE_AVATAR) != 0;
    }

    public boolean showCommentCount() {
        return (flags & FLAG_HIDE_COMMENT_COUNT) == 0;
    }

    public boolean isRecommend() {
        return (flags & FLAG_RECOMMEND) != 0;
    }

    public boolean isHot() {
        return (flags & FLAG_HOT) != 0;
    }

    public boolean isGridImage() {
        return (flags & FLAG_GRID_IMAGE) != 0;
    }

    public boolean useRightImageLayout() {
        return (flags & FLAG_RIGHT_IMAGE) != 0;
    }
}
