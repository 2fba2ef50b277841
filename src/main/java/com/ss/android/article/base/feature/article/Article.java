/*
 * Holds one feed article and fills it from server JSON. parseFromJson reads each field, resetting
 * the image and comment fields first, and calls the helpers for comments, entity ranges, image
 * lists and video details. The predicates on groupFlags, articleType and preloadWeb then decide
 * how the article is shown or preloaded. appendExtraData packs a subset of fields into the
 * extraData string and parseExtraData restores them, so the keys in those two methods must match.
 * copyFrom merges another instance's fields into this one.
 */
package com.ss.android.article.base.feature.article;

import com.ss.android.article.base.feature.detail.model.RelatedItem;
import com.ss.android.common.JsonUtil;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.ad.AdTrackUtils;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.ItemType;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.sdk.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article extends ArticleItem {

	/**
	 * The raw text of the last video_detail_info object, kept so appendExtraData can write it into
	 * extraData and parseExtraData can parse it again.
	 */
	private String videoDetailInfo;// 保存好video_detail_info的字符串格式
	
	public Article(long groupId, long itemId, int aggrType) {
		// Fixes the item type to ARTICLE; the ids and aggregation type go to the base class.
		super(ItemType.ARTICLE, groupId, itemId, aggrType);
	}

	/**
	 * The key comes from the item id when it is positive, else from the group id: itemId 123 gives
	 * "i_123", and itemId 0 with groupId 45 gives "g_45". getItemKey builds the same key from the
	 * instance fields, so the two must stay in step.
	 */
	public static String makeItemKey(long groupId, long itemId) {
		if (itemId > 0) {
			return "i_" + String.valueOf(itemId);
		}
		return "g_" + String.valueOf(groupId);
	}

	@Override
	public String getItemKey() {
		return itemId > 0 ? "i_" + itemId : "g_" + groupId;
	}

    /**
     * Uses the single parsed comment and gives 0 when there is none; parseComment never yields a
     * comment whose id is 0 or less.
     */
    @Override
    public long getLatestCommentId() {
        if (comment != null) {
            return comment.commentId;
        }
        return 0;
    }

    public boolean isWebArticle() {
		 // A web article means article type 1 with a non-empty article URL; several flag checks
		 // below count only for such articles.
		 return (articleType == 1 && !StringUtils.isEmpty(articleUrl));
    }

    public boolean hasGroupFlag20() {
    	// 32 is bit 0x20 of groupFlags.
    	return ((groupFlags & 32) > 0);
    }

    public int getSpecialType() {
    	// Bit 4096 (0x1000) is tested first, so an article with both 0x1000 and 0x2000 set reports
    	// 1; with neither bit set the result is 0.
    	if ((groupFlags & 4096) > 0) {
    	    return 1;
    	} else if ((groupFlags & 8192) > 0) {
    		return 2;
    	}
    	return 0;
    }
    /**
     * Takes the first non-empty URL in this order: the middle image, then the first image-list
     * entry that has a URL, then the large image. When none has one, it returns whatever the
     * large-image lookup gives.
     */
    public String getCoverImageUrl() {
        String coverUrl = null;

        coverUrl = ImageInfo.getUrlFromImageInfo(this.middleImage, false);

		if (StringUtils.isEmpty(coverUrl) && imageList != null && imageList.size() > 0) {
			for (ImageInfo imageInfo : imageList) {
				coverUrl = ImageInfo.getUrlFromImageInfo(imageInfo, false);
				if (!StringUtils.isEmpty(coverUrl)) {
					break;
				}
			}
		}

		if (StringUtils.isEmpty(coverUrl)) {
			coverUrl = ImageInfo.getUrlFromImageInfo(largeImage, false);
		}

		return coverUrl;
    }

    public boolean hasGroupFlag8000() {
    	return ((groupFlags & 32768) > 0);
    }

	/**
	 * Only 0 and 1 pass; any other value, such as 2 or -1, is rejected.
	 */
	public static boolean isValidFlag(int v) {
		return v == 0 || v == 1;
	}

	/**
	 * This and hasGroupFlag4 count the bit only for web articles, so the same flags on a native
	 * article give false.
	 */
	public boolean hasGroupFlag80() {
		return (isWebArticle() && (groupFlags & 128) > 0);
	}

	public boolean hasGroupFlag4() {
		return (isWebArticle() && (groupFlags & 4) > 0);
	}

	public boolean isTcHeadArticle() {
		// Needs a web article, bit 16 (0x10) and a non-empty tcHeadText, all at once.
		return (isWebArticle() && (groupFlags & 16) > 0
    			&& !StringUtils.isEmpty(tcHeadText));
	}


    /**
     * A positive impression time or a positive timestamp is enough; setImpressionTime writes only
     * the timestamp.
     */
    public boolean hasImpression() {
		return impressionTime > 0 || impressionTimestamp > 0;
	}

    public void setImpressionTime(long ts) {
        // Zero or negative times are ignored, so this setter can never clear an impression that is
        // already set.
        if (ts <= 0) {
            return;
        }
        if (Logger.debug()) {
        	Logger.d("Article", "set impression : gid = " + groupId +
        			", iid = " + itemId + ", aggr_type = " + aggrType +
        			", title = " + title + ", ts = " + ts);
        }
        impressionTimestamp = ts;
    }

    public boolean hasRebackFlag() {
		return rebackFlag > 0;
	}

    public boolean isWebVideoType() {
    	// Unlike isWebVideo, this reads the sub type and not the 0x20000 group flag.
    	return (articleType == 1 && articleSubType == 1);
    }

    public boolean hasRelatedItems() {
		return relatedItems != null && relatedItems.size() > 0;
	}

	public boolean isUpdatedSince(long itemVersion) {
		// Only group type 1 can report an update; for any other group type a different version
		// still gives false.
		return groupType == 1 && itemVersion != this.itemVersion;
	}

	public boolean isNativeArticle() {
		// True for any article that is not a web article, unless nativeDisabled is set.
		return !isWebArticle() && !nativeDisabled;
	}

    public boolean isNativeVideo() {
        // This and isWebVideo both test bit 131072 (0x20000); the article type, 0 or 1, picks
        // which of the two is true.
        return ((groupFlags & 131072) > 0 && articleType == 0);
    }

    public boolean isWebVideo() {
    	return ((groupFlags & 131072) > 0 && articleType == 1);
    }

    public boolean hasVideo() {
        // Either the has_video field or bit 0x1 of groupFlags is enough.
        return hasVideoFlag || ((groupFlags & 1) > 0);
    }

    public boolean hasPlayableVideo() {
    	// Needs a video id and a detail image with positive width and height; parseVideoDetail may
    	// fill that image from the large image.
    	return !StringUtils.isEmpty(videoId) && detailVideoLargeImage != null
    			&& detailVideoLargeImage.mWidth > 0 && detailVideoLargeImage.mHeight > 0;
    }

    public boolean isNatantArticle() {
        // 28672 is 0x7000, the bits 0x1000, 0x2000 and 0x4000 together, so any one of them, or
        // natant level 2, makes the article natant.
        return ((groupFlags & 28672) != 0 || natantLevel == 2);
    }

    /** Comments can be read and written: not banned, not closed, not deleted. */
    public boolean isCommentAvailable() {
        return !banComment && !commentsClosed && !deleted;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    public boolean hasArticleUrl() {
        return !StringUtils.isEmpty(articleUrl);
    }

    /** The page of a web article is not transcoded into the app's own layout. */
    public boolean isTranscodeDisabled() {
        return nativeDisabled;
    }

    /**
     * Whether the app can lay out an article of these group flags: no flag bit outside the ones
     * the app reads (see the hasGroupFlag checks).
     */
    public static boolean isSupportedLayout(int groupFlags) {
        // Worked example: flags 0x21 use only bits in the mask and pass, while flags 0x40 set a
        // bit outside it and fail. Zero flags always pass.
        final int known = 0x1 | 0x4 | 0x10 | 0x20 | 0x80 | 0x1000 | 0x2000 | 0x4000 | 0x8000;
        return (groupFlags & ~known) == 0;
    }

    /**
     * Ad data read from the top level of the article JSON; parseFromJson replaces it with a new
     * instance on each call. The highlight arrays hold start/end pairs from parseEntityRanges.
     */
    public static class AdInfo {
        public int tip;
        public long adId;
        public String adLabel;
        public String trackUrl;
        /**
         * Filled together with trackUrl by one AdTrackUtils.parseTrackUrls call, which hands back
         * the single URL through a one-slot array.
         */
        public List<String> trackUrls;
        public String clickTrackUrl;
        public List<String> clickTrackUrls;
        /** Title highlight entity word ranges */
        public int[] titleHighlight;
        /** Abstract highlight entity word ranges */
        public int[] abstractHighlight;
        public long goDetailCount;
        public String label;
        public int labelStyle;
    }

    /** Read on the detail page (the feed then shows it read). */
    public boolean hasRead;
    /** The category the article was read in. */
    public String categoryName;
    /** The label of the article in the feed ("hot"...) and its style; cleared once read. */
    public String label;
    public int labelStyle;
    /** The comment info the detail page hands its comment loader. */
    public String commentInfo;
    /** When the content of the article was loaded, ms. */
    public long loadTime;
    /** 0 when the detail info was refreshed. */
    public int refreshState;
    /** Hidden from the feed (a head article shown as a detail only). */
    public boolean isHidden;
    /** The related articles of a picture article. */
    public List<Article> relatedArticles;

    public String source;
    public String title;
    public String url;
    public String city;
    public String keywords;
    public long publishTime;
    public int hot;
    public boolean hasVideoFlag; /** has video */
    public boolean hasImage;
    
    public String abstractText;
    public String imageListJson; /** image list string */
    public List<ImageInfo> imageList;
    public CommentItem comment;
    public List<CommentItem> comments;
    public String commentsJson;
    public ArticleInfo mediaInfo;
    public String mediaInfoJson;
    public ImageInfo largeImage; /** large image */
    public ImageInfo middleImage; /** middle image */
    @Deprecated
    public AdInfo adInfo; /** ad info */
    public List<RelatedItem> relatedItems;
    public int articleType;
    public int articleSubType;
    public String articleUrl;
    public String articleAltUrl;
    public String displayUrl;
    public String displayTitle;

    /**
     * Preload mode read by shouldPreload: 1 preloads on any connected network, 2 only on Wi-Fi,
     * and other values never preload.
     */
    public int preloadWeb = 0;
    /**
     * Only group type 1 lets isUpdatedSince report a changed version.
     */
    public int groupType = 0;
    public String subjectLabel;
    public long itemVersion = 0;
    public long subjectGroupId = 0;
    public boolean topFlag = false;
    /**
     * Turns off isNativeArticle even for articles that are not web articles.
     */
    public boolean nativeDisabled = false;

    public long topStartTime = 0;
    public long topEndTime = 0;
    /**
     * shouldPreload allows a preload only while this is zero or less.
     */
    public long preloadTime = 0;

    public int natantLevel = 0;
    /**
     * Bit field from group_flags; each predicate above tests one or more of its bits.
     */
    public int groupFlags = 0;
    public String tcHeadText;
    public String openUrl;

    public String videoId;  /** video id */
    public boolean directPlay;
    public int videoWatchCount;
    public boolean showPgcSubscribe;
    public ImageInfo detailVideoLargeImage;
    public boolean isOriginal;
    public int videoDuration;

    /**
     * The parsed list and its single-string form. appendExtraData stores only the string, and
     * parseExtraData rebuilds the list from it with AdTrackUtils.parseUrlList.
     */
    public List<String> adVideoClickTrackUrls;
    public String adVideoClickTrackUrlString;
    public List<String> tags;
    public String mediaName;
    public String largeImageListJson; /** large_image_list String */
    public String middleImageJson; /** middle_image String */
    public String commentJson; /** comment String */
    public String outerSchema; /** outer_schema*/
    public String openPageUrl; /** open_page_url */
    /**
     * JSON text written by appendExtraData and read by parseExtraData; it holds exactly the keys
     * those two methods list.
     */
    public String extraData;

    public String reason;
    public int galleryImageCount;
    public int galleryFlag;
    @Deprecated
    public int rebackFlag;
    public int entityStyle;
    public long entityId;
    public String entityWord; /** entity word */
    public String entityText;
    /**
     * Flat start/end pairs from parseEntityRanges, or null when entity_mark is missing or
     * rejected.
     */
    public int entityMarks[];
	public int entityFollowed;
    public String entityScheme;

    /**
     * The raw entity_mark text, kept even when parseEntityRanges rejects it, so extraData carries
     * the server value unchanged.
     */
    private String entityMarkJson;

    public JSONObject wapHeaders;  /** wap_headers*/

	/**
	 * Returns null when comment_id is missing or not positive; parseComments relies on that to
	 * drop the entry. Fields set twice take the later value, so userName ends up from user_name
	 * rather than screen_name.
	 */
	public static CommentItem parseComment(JSONObject json) {
	    CommentItem commentItem = new CommentItem();
        commentItem.commentId = json.optLong("comment_id", 0);
        if (commentItem.commentId <= 0) {
            return null;
        }
        commentItem.fromFriend = json.optInt("from_friend", 0) > 0;
        commentItem.createTime = json.optLong("create_time");
        commentItem.userId = json.optLong("user_id");
        commentItem.userName = json.optString("screen_name");
        commentItem.avatarUrl = json.optString("avatar_url");
        commentItem.setText(json.optString("text"));

        commentItem.diggCount = json.optInt("digg_count");
        commentItem.buryCount = json.optInt("bury_count");
        commentItem.setDigg(json.optInt("user_digg") > 0);
        commentItem.setBury(json.optInt("user_bury") > 0);
        commentItem.setId(json.optLong("comment_id"));
        commentItem.replyCount = json.optInt("reply_count");
        commentItem.userId = json.optLong("user_id");
        commentItem.avatarUrl = json.optString("avatar_url");
        commentItem.userName = json.optString("user_name");
        commentItem.setVerified(json.optBoolean("user_verified"));

        commentItem.user = new UserInfo(commentItem.userId);

        // The blocking state is set only when its key is present; a missing key leaves the value
        // UserInfo starts with.
        if (json.has("is_blocked")) {
            commentItem.user.setBlocked(JsonUtil.optBoolean(json, "is_blocked", false));
        }
        if (json.has("is_blocking")) {
            commentItem.user.setBlocking(JsonUtil.optBoolean(json, "is_blocking", false));
        }
	    return commentItem;
	}

	/**
	 * Turns [[start, length], ...] into a flat array {start0, end0, start1, end1, ...}; for
	 * example, [[2,3],[7,1]] gives {2,5,7,8}. Each of these gives null: a null or empty array,
	 * more than ten entries, an entry whose size is not two, a length of zero or less, or a start
	 * before the previous end. [[2,3],[4,1]] fails because 4 < 5, while [[2,3],[5,1]] passes,
	 * since touching ranges are allowed. An entry that is not an array throws JSONException.
	 */
	private static int[] parseEntityRanges(final JSONArray array) throws JSONException{
        if (null == array || array.length()<= 0) {
            return null;
        }
        final int entry_count = array.length();
        if (entry_count <= 10) { /** at most 10 ranges are accepted */
            int marks[] = new int[entry_count * 2];
            int last_index = 0;
            final int start_index = 0;
            int m_index = start_index;
            for (int i = 0; i < entry_count; ++i) {
                JSONArray mark = array.getJSONArray(i);
                /** size of mark should be 2*/
                if (mark.length() != 2)
                    return null;
                m_index = mark.getInt(0);
                // The length becomes an exclusive end, which the ordering check and the output
                // both use.
                final int last_pos = m_index + mark.getInt(1);
                if (m_index < last_index || last_pos <= m_index) {
                    /** ranges must be ascending, non-overlapping and non-empty */
                    return null;
                }
                marks[start_index+i*2] = m_index;
                marks[start_index+i*2+1] = last_pos;
                last_index = last_pos;
            }
            return marks;
        }
        return null;
    }

	/**
	 * Entries that ImageInfo.fromJson turns into null are dropped, and an entry that is not an
	 * object throws and aborts the whole list. A null array throws on length(), and the catch in
	 * parseFromJson absorbs that.
	 */
	private List<ImageInfo> parseImageList(JSONArray json) throws JSONException {
		List<ImageInfo> list = new ArrayList<ImageInfo>();
		int count = json.length();
		for (int j = 0; j < count; ++j) {
			JSONObject obj = json.getJSONObject(j);
			ImageInfo info = ImageInfo.fromJson(obj, false);
			if (info != null) {
				list.add(info);
			}
		}

		return list;
	}

    /**
     * videoId keeps its current value when video_detail_info has no video_id, so the top-level
     * value set earlier acts as the default. A failed image parse is swallowed, and when no detail
     * image results the large image is used, so largeImage must already be set.
     */
    private void parseVideoDetail(final JSONObject videoDetailObj) {
        if (null == videoDetailObj )
            return;
        this.videoId = videoDetailObj.optString("video_id", this.videoId);
        this.directPlay = JsonUtil.optBoolean(videoDetailObj, "direct_play", false);
        this.showPgcSubscribe = JsonUtil.optBoolean(videoDetailObj, "show_pgc_subscribe", false);
        this.videoWatchCount = videoDetailObj.optInt("video_watch_count");
        try {
            this.detailVideoLargeImage = ImageInfo.fromJson(videoDetailObj.optJSONObject("detail_video_large_image"), true);
        } catch (Exception e) {
        }
        if (null == this.detailVideoLargeImage && null != this.largeImage){
            this.detailVideoLargeImage = this.largeImage;/** fall back to the large image if there is no video large image*/
        }
    }

	@Override
	public void parseFromJson(JSONObject json) {
        // The base class fills the shared item fields first; the lines below read the
        // article-specific keys.
        super.parseFromJson(json);

	    source = json.optString("source");
        title = json.optString("title");
        url = json.optString("url");
        displayUrl = json.optString("display_url");
        displayTitle = json.optString("display_title");
        city = json.optString("city");
        keywords = json.optString("keywords");
        publishTime = json.optLong("publish_time");
        hot = json.optInt("hot");
        hasImage = json.optBoolean("has_image");
        hasVideoFlag = json.optBoolean("has_video");
        abstractText = json.optString("abstract");
        // The keys keep the gallary spelling used both in the JSON and in extraData.
        galleryImageCount = json.optInt("gallary_image_count");
        galleryFlag = json.optInt("gallary_flag");

        // mediaInfoJson is written only when ArticleInfo.parse returns an object; otherwise it
        // keeps its earlier text, while mediaInfo itself is always replaced.
        JSONObject media_info = json.optJSONObject("media_info");
        mediaInfo = ArticleInfo.parse(media_info);
        if (mediaInfo != null) {
            mediaInfoJson = media_info.toString();
        }

        // image_list
        imageListJson = "";
        // Reset before parsing so a response without image_list does not keep an earlier list;
        // setImageList replaces these only when its result is non-empty.
        imageList = null;
        if (json.has("image_list")) {
            try {
                setImageList(json.optJSONArray("image_list"));
            } catch (Exception e) {
                Logger.v("Article", "parse image_list exception: " + e);
            }
        }

        // comment
        commentJson = "";
        // Reset like the image list; commentJson is set only when parseComment accepts the object,
        // that is, when comment_id is positive.
        comment = null;
        if (json.has("comment")) {
            try {
                JSONObject obj = json.getJSONObject("comment");
                setComment(obj);
                if (comment != null) {
                    commentJson = obj.toString();
                }
            } catch (Exception e) {
            }
        }

		// comments
		if (json.has("comments")) {
			// Unlike the fields above, comments is not reset, so a response with no comments, or
			// only invalid ones, keeps the earlier list.
			try {
				parseComments(json.getJSONArray("comments"));
			} catch (JSONException e) {
				Logger.throwException(e);
			}
		}

        // large image list
        largeImageListJson = "";
        // Only the first image of large_image_list becomes largeImage, but the text of the whole
        // array is kept when that image parses.
        largeImage = null;
        if (json.has("large_image_list")) {
            try {
                JSONArray ar = json.getJSONArray("large_image_list");
                if (ar.length() > 0) {
                    JSONObject obj = ar.getJSONObject(0);
                    largeImage = ImageInfo.fromJson(obj, true);
                    if (largeImage != null) {
                        largeImageListJson = ar.toString();
                    }
                }
            } catch (Exception e) {
            }
        }

        // middle image
        middleImageJson = "";
        middleImage = null;
        if (json.has("middle_image")) {
            try {
                JSONObject obj = json.getJSONObject("middle_image");
                middleImage = ImageInfo.fromJson(obj, false);
                if (middleImage != null) {
                    middleImageJson = obj.toString();
                }
            } catch (Exception e) {
            }
        }

        // groupType and itemVersion feed isUpdatedSince.
        groupType = json.optInt("group_type");
        subjectLabel = json.optString("subject_label");
        itemVersion = json.optLong("item_version");
        subjectGroupId = json.optLong("subject_group_id");

        articleType = json.optInt("article_type");
        articleSubType = json.optInt("article_sub_type");
        articleUrl = json.optString("article_url");
        articleAltUrl = json.optString("article_alt_url");
        preloadWeb = json.optInt("preload_web");

        // Any ban_comment value above 0 sets the ban that isCommentAvailable reads.
        banComment = (json.optInt("ban_comment") > 0);

        natantLevel = json.optInt("natant_level");
        entityStyle = json.optInt("entity_style");
        entityId = json.optLong("entity_id");
        entityWord = json.optString("entity_word");
        entityText = json.optString("entity_text");


        // The raw text is stored first, so it survives when the ranges are rejected. If
        // parseEntityRanges throws, entityMarks keeps its previous value.
        JSONArray markArray = json.optJSONArray("entity_mark");
        if (null != markArray) {
            entityMarkJson = markArray.toString();
        } else {
            entityMarkJson = null;
        }
        try {
            entityMarks = parseEntityRanges(markArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        entityFollowed = json.optInt("entity_followed");
        entityScheme = json.optString("entity_scheme");

        groupFlags = json.optInt("group_flags");
        tcHeadText = json.optString("tc_head_text");
        openUrl = json.optString("open_url");
        outerSchema = json.optString("outer_schema");
        openPageUrl = json.optString("open_page_url");

        // Set before the video detail block, which uses this value as the default when its own
        // video_id is absent.
        videoId = json.optString("video_id");
        videoDuration = json.optInt("video_duration");

        // The like state and the like count are overwritten only when their keys are present.
        if(json.has("user_like")) {
        	userLike = json.optBoolean("user_like");
        }
        if(json.has("like_count")) {
            likeCount = json.optInt("like_count");
        }

        // getJSONArray throws when the key is missing or not an array, so such responses leave
        // both ad video click fields as they were.
        try {
            JSONArray ja = json.getJSONArray("ad_video_click_track_urls");
            if (ja != null) {
                String[] mainUrl = new String[1];
                adVideoClickTrackUrls = AdTrackUtils.parseTrackUrls(ja, mainUrl);
                adVideoClickTrackUrlString = mainUrl[0];
            }
        } catch (JSONException e) {

        }

        mediaName = json.optString("media_name");
        isOriginal = json.optBoolean("is_original");

        reason = json.optString("reason");

        // A new AdInfo on each parse drops the earlier highlights and track URLs. A failure in the
        // highlight block is swallowed, and if the title array fails, the abstract highlight is
        // never set.
        adInfo = new AdInfo();
        try {
            JSONObject highlight = json.optJSONObject("highlight");
            if (highlight != null) {
                adInfo.titleHighlight = parseEntityRanges(highlight.optJSONArray("title"));
                adInfo.abstractHighlight = parseEntityRanges(highlight.optJSONArray("abstract"));
            }
        } catch (Exception e) {
            // ignore
        }
        adInfo.tip = json.optInt("tip");
        adInfo.adId = json.optLong("ad_id");
        adInfo.adLabel = json.optString("ad_label");
        // Impression tracks come from the first present key among ad_track_url_list, ad_track_url
        // and ad_track. The one-slot array is an out parameter of parseTrackUrls and is read right
        // after each call, which lets the click-track call reuse it.
        String[] mainUrl = new String[1];
        Object ad_imp_tracks = json.opt("ad_track_url_list");
        if (ad_imp_tracks == null) {
            ad_imp_tracks = json.opt("ad_track_url");
        }
        if (ad_imp_tracks == null) {
            ad_imp_tracks = json.opt("ad_track");
        }
        adInfo.trackUrls = AdTrackUtils.parseTrackUrls(ad_imp_tracks, mainUrl);
        adInfo.trackUrl = mainUrl[0];
        Object ad_click_tracks = json.opt("ad_click_track_url_list");
        if (ad_click_tracks == null) {
            ad_click_tracks = json.opt("ad_click_track_url");
        }
        adInfo.clickTrackUrls = AdTrackUtils.parseTrackUrls(ad_click_tracks, mainUrl);
        adInfo.clickTrackUrl = mainUrl[0];
        adInfo.goDetailCount = json.optLong("go_detail_count", 0);
        adInfo.label = json.optString("label");
        adInfo.labelStyle = json.optInt("label_style");

       if(json.has("reback_flag")) {
       	rebackFlag = json.optInt("reback_flag");
       }

        // tags is rebuilt only when the key is present. A value that is not an array makes
        // tag.length() throw after the new list is assigned, so tags is left as an empty list.
        if (json.has("tags")) {
            try {

                JSONArray tag = json.optJSONArray("tags");
                tags = new ArrayList<String>();

                int tagsCount = tag.length();
                for(int i =0; i<tagsCount; ++i){
                    String strTag = tag.optString(i);
                    if(strTag != null){
                        tags.add(strTag);
                    }
                }
            } catch (Exception e) {

            }
        }

        // Runs after large_image_list so parseVideoDetail can fall back to largeImage; the raw
        // text is stored for appendExtraData.
        final JSONObject videoDetailObj = json.optJSONObject("video_detail_info");
        if (null != videoDetailObj) {
            parseVideoDetail(videoDetailObj);
            videoDetailInfo = videoDetailObj.toString();
        }

        // optJSONObject gives null when the value is not an object, so wapHeaders becomes null in
        // that case; without the key it keeps its value.
        if (json.has("wap_headers")) {
            try {
                wapHeaders = json.optJSONObject("wap_headers");
            } catch (Exception e) {
            }
        }
	}

    /**
     * An empty result leaves imageList and imageListJson unchanged. In parseFromJson they have
     * just been reset, so they stay null and empty.
     */
    public void setImageList(JSONArray array) throws JSONException {
        final List<ImageInfo> list = this.parseImageList(array);
        if(!list.isEmpty()) {
            imageListJson = array.toString();
            imageList = list;
        }
    }

	public void setComment(JSONObject json) {
		comment = parseComment(json);
	}

	/**
	 * Replaces comments and commentsJson only when at least one entry parses to a comment with a
	 * positive id. Any exception, such as an entry that is not an object, aborts the whole array
	 * and leaves the old list; the exception goes to Logger.throwException.
	 */
	public void parseComments(JSONArray array) {
	    try {
	        if (null != array && array.length() > 0) {
	            ArrayList<CommentItem> comments = new ArrayList<CommentItem>();
	            for (int i = 0; i < array.length(); ++i) {
	                JSONObject obj = array.getJSONObject(i);
	                CommentItem item = Article.parseComment(obj);
	                if ( null != item ) {
	                    comments.add(item);
	                }
	            }

	            if (comments.size() > 0) {
	                this.comments = comments;
	                this.commentsJson = array.toString();
	            }
	        }
	    } catch (Exception e){
	        Logger.throwException(e);
	    }
	}

	/**
	 * Merges another article's fields into this one; null or this same instance does nothing. Most
	 * fields are overwritten, but a few are merged, as the steps below show.
	 */
	public void copyFrom(Article other) {
	    if (other == null || other == this)
	        return;

	    copyItemFrom(other);

	    source = other.source;
	    title = other.title;
	    url = other.url;
	    publishTime = other.publishTime;

	    // An empty abstract in other never wipes this one.
	    if (!StringUtils.isEmpty(other.abstractText)) {
	        abstractText = other.abstractText;
	    }

	    // These assignments share the same list and image objects between both articles, so a
	    // change made through one is seen by the other.
	    imageList = other.imageList;
	    relatedItems = other.relatedItems;
	    largeImage = other.largeImage;
	    middleImage = other.middleImage;
	    comment = other.comment;
	    // A ban is copied but never lifted: false in other leaves this flag as it was.
	    if (other.banComment) {
	        banComment = other.banComment;
	    }
	    comments = other.comments;
	    articleType = other.articleType;
	    articleSubType = other.articleSubType;
	    articleUrl = other.articleUrl;
	    articleAltUrl = other.articleAltUrl;
	    preloadWeb = other.preloadWeb;
	    displayUrl = other.displayUrl;
	    displayTitle = other.displayTitle;
	    groupType = other.groupType;
	    itemVersion = other.itemVersion;
	    subjectGroupId = other.subjectGroupId;

	    natantLevel = other.natantLevel;
	    groupFlags = other.groupFlags;
	    tcHeadText = other.tcHeadText;
	    openUrl = other.openUrl;
	    openPageUrl = other.openPageUrl;
	    outerSchema = other.outerSchema;
	    videoId = other.videoId;
	    videoDuration = other.videoDuration;

	    reason = other.reason;
	    mediaName = other.mediaName;

	    mediaInfoJson = other.mediaInfoJson;
	    mediaInfo = other.mediaInfo;

        comments = other.comments;
        commentsJson = other.commentsJson;

        // Keeps the later start time; 100 here and 80 in other stays 100.
        if (other.topStartTime > topStartTime) {
            topStartTime = other.topStartTime;
        }
        directPlay = other.directPlay;
        videoWatchCount = other.videoWatchCount;
        showPgcSubscribe = other.showPgcSubscribe;
        detailVideoLargeImage = other.detailVideoLargeImage;

        galleryFlag = other.galleryFlag;
        galleryImageCount = other.galleryImageCount;

        entityStyle = other.entityStyle;
        entityFollowed = other.entityFollowed;
        entityId = other.entityId;
        entityWord = other.entityWord;
        entityText = other.entityText;
        entityMarks = other.entityMarks;

        entityMarkJson = other.entityMarkJson;

        entityScheme = other.entityScheme;

        wapHeaders = other.wapHeaders;
	}

	/**
	 * Reports bit 65536 (0x10000) as 1 or 0.
	 */
	public int getGroupFlagValue() {
	    if ( (groupFlags & 65536 ) > 0) {
	        return 1;
	    }else {
	        return 0;
	    }
	}

	/**
	 * Reverse of appendExtraData: reads the keys it writes, several of them as JSON text to parse
	 * again, and does nothing for a null or empty extraData. Errors in the entity marks, comments
	 * and video detail are caught locally, but an invalid media_info string jumps to the outer
	 * catch and skips every field after it.
	 */
	public void parseExtraData() {
        if (StringUtils.isEmpty(extraData))
            return;

	    try {
	        final JSONObject json = new JSONObject(extraData);
            videoId = json.optString("video_id");
            videoDuration = json.optInt("video_duration");
            // The track URLs travel as one string and are rebuilt into a list here.
            adVideoClickTrackUrlString = json.optString("ad_video_click_track_urls");
            adVideoClickTrackUrls = AdTrackUtils.parseUrlList(adVideoClickTrackUrlString);

            // Assigns the field directly, so a stored 0 clears it, unlike setImpressionTime.
            impressionTimestamp = json.optLong("impression_timestamp");

            mediaName = json.optString("media_name");

            isOriginal = json.optBoolean("is_original");
            reason = json.optString("reason");
            userLike = json.optBoolean("user_like");
            likeCount = json.optInt("like_count");

            mediaInfoJson = json.optString("media_info");

            galleryImageCount = json.optInt("gallary_image_count");
            galleryFlag = json.optInt("gallary_flag");

            if (!StringUtils.isEmpty(mediaInfoJson)) {
                mediaInfo = ArticleInfo.parse(new JSONObject(mediaInfoJson));
            }

            entityStyle = json.optInt("entity_style");
            entityId = json.optLong("entity_id");
            entityWord = json.optString("entity_word");
            entityText = json.optString("entity_text");
            entityMarkJson = json.optString("entity_mark");

            // optString gives an empty string when the key is absent, so only non-empty text is
            // parsed.
            if (null != entityMarkJson && entityMarkJson.length() > 0) {
                try {
                    entityMarks = parseEntityRanges(new JSONArray(entityMarkJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            entityFollowed = json.optInt("entity_followed");
            entityScheme = json.optString("entity_scheme");

            // parseComments replaces the list only when the text holds at least one valid comment.
            commentsJson = json.optString("comments");
            if (!StringUtils.isEmpty(commentsJson)) {
                try {
                    parseComments(new JSONArray(commentsJson));
                } catch (JSONException e) {
                    Logger.throwException(e);
                }
            }

            // parseVideoDetail uses largeImage as its fallback, so the value largeImage holds at
            // this point matters.
            videoDetailInfo = json.optString("video_detail_info");
            if (!StringUtils.isEmpty(videoDetailInfo)) {
                try {
                    parseVideoDetail(new JSONObject(videoDetailInfo));
                } catch (JSONException e) {
                    Logger.throwException(e);
                }
            }

            wapHeaders = json.optJSONObject("wap_headers");
        } catch (JSONException e) {
            Logger.d("Article", "exception in parseExtraData : " + e.toString());
        }
	}

	/**
	 * Packs the fields that parseExtraData restores into one JSON string and stores it in
	 * extraData, so a key added here must also be read there. JSON-text fields such as comments,
	 * media_info and entity_mark go in as strings, which is why parseExtraData parses them again.
	 * video_detail_info is written only when non-empty. On a JSONException, extraData keeps its
	 * previous value.
	 */
	public void appendExtraData() {
	    final JSONObject json = new JSONObject();
	    try {
            json.put("video_id", videoId);
            json.put("video_duration", videoDuration);
            json.put("ad_video_click_track_urls", adVideoClickTrackUrlString);
            json.put("impression_timestamp", impressionTimestamp);
            json.put("media_name", mediaName);
            json.put("reason", reason);
            json.put("user_like", userLike);
            json.put("like_count", likeCount);
            json.put("comments", commentsJson);
            json.put("media_info", mediaInfoJson);
            json.put("gallary_image_count", galleryImageCount);
            json.put("gallary_flag", galleryFlag);
            if (!StringUtils.isEmpty(videoDetailInfo)) {
                json.put("video_detail_info", videoDetailInfo);
            }
            json.put("entity_style", entityStyle);
            json.put("entity_id", entityId);
            json.put("entity_word", entityWord);
            json.put("entity_text", entityText);
            json.put("entity_mark", entityMarkJson);
            json.put("entity_followed", entityFollowed);
            json.put("entity_scheme", entityScheme);

            json.put("is_original", isOriginal);
            json.put("wap_headers", wapHeaders);

            extraData = json.toString();
        } catch (JSONException e) {
            Logger.d("Article", "exception in appendExtraData : " + e.toString());
        }
	}

		/**
		 * True only for a web article with preloadWeb 1 or 2, a connected network type and
		 * preloadTime still at or below zero. Mode 1 allows any connected network and mode 2 only
		 * Wi-Fi: preloadWeb 2 gives false on a mobile network and true on Wi-Fi. A null network
		 * type always gives false.
		 */
		public boolean shouldPreload(NetworkUtils.NetworkType networkType, boolean enablePreloadWeb) {
        return isWebArticle() && (preloadWeb == 1 || preloadWeb == 2) &&
               networkType != null && networkType != NetworkUtils.NetworkType.NONE &&
               preloadTime <= 0 && (preloadWeb == 1 ||
			            (networkType == NetworkUtils.NetworkType.WIFI));
    }
}
