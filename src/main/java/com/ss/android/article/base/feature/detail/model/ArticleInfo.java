/*
 * Holds and parses the article information API's "data" object: parse builds an instance from the
 * two ids, copies its flags, counts and strings, fills the related-item lists and reads the ad
 * section. The lists are final and start empty, and absent arrays leave them empty rather than
 * null. Ad ids are copied out of the parsed ad objects and stay 0 when an ad is missing.
 * parseAppAd reads one app ad object and is public.
 */
package com.ss.android.article.base.feature.detail.model;

import com.ss.android.article.base.feature.article.AppAd;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.RelatedAlbum;
import com.ss.android.article.base.feature.article.RelatedQuestion;
import com.ss.android.newmedia.data.ImageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the article information API gives for an article beside its content: the user's digg,
 * the like and share options, the related items (news, questions, galleries, albums, videos,
 * pictures) and the ads shown at the foot of the page.
 */
public class ArticleInfo {
    /**
     * Both ids are fixed at construction and passed straight from parse; the JSON is never read
     * for them.
     */
    public final long groupId;
    public final long itemId;
    public boolean userDigg;
    public int diggCount;
    public boolean showLike;
    public boolean showWeixinShare;
    public boolean showMomentShare;
    public String likeFriendsText;
    public String alertText;
    /**
     * The lists below are created empty and only appended to by parse.
     */
    public final List<RelatedQuestion> relatedQa = new ArrayList<RelatedQuestion>();
    public final List<Article> relatedNews = new ArrayList<Article>();
    public final List<Article> relatedGallery = new ArrayList<Article>();
    public final List<RelatedAlbum> relatedAlbums = new ArrayList<RelatedAlbum>();
    public final List<Article> relatedVideos = new ArrayList<Article>();
    /** How many related videos the video page shows before "more"; 0 shows them all. */
    public int relatedVideoShowCount;
    /** Related picture articles, offered after the last picture of a picture article. */
    public final List<Article> relatedPictures = new ArrayList<Article>();
    public AppAd appAd;
    public TaobaoAd taobaoAd;
    public DetailAd mixBannerAd;
    public ImageAd imageAd;
    public DetailAd bannerAd;
    public DetailAd textLinkAd;
    /** The video card of the article: its cover, title and where it opens. */
    public ImageInfo videoImage;
    public String videoTitle;
    public String videoUrl;

    /** What the info API says of the article itself; the page merges it into its article. */
    public int buryCount;
    public boolean userBury;
    public String label;
    public String title;
    public String summary;
    public boolean deleted;
    public boolean commentBanned;
    public boolean needRefresh;
    public String sourceUrl;
    /** HTML, page url and script of the context info the page embeds in the article. */
    public String infoHtml;
    public String infoUrl;
    public String infoScript;
    public String divData;
    /** The related gallery as the page's script takes it (a JSON array). */
    public String relatedGalleryJson;
    public JSONObject adVideo;
    public final List<JSONObject> adItems = new ArrayList<JSONObject>();
    public final List<String> tagItems = new ArrayList<String>();
    public final List<String> linkItems = new ArrayList<String>();
    public long bannerAdId;
    public long textAdId;
    public long imageAdId;
    public long videoAdId;
    public long appAdId;
    public long mixedAdId;
    /** When the info was fetched (ms). */
    public long fetchTime = System.currentTimeMillis();

    public ArticleInfo(long groupId, long itemId) {
        this.groupId = groupId;
        this.itemId = itemId;
    }

    /** Reads the "data" object of the article information API. */
    public static ArticleInfo parse(long groupId, long itemId, JSONObject data) {
        // With a null data object, the result carries only the ids, empty lists and default
        // values.
        ArticleInfo info = new ArticleInfo(groupId, itemId);
        if (data == null) {
            return info;
        }
        // The opt calls never throw: a missing boolean gives false and a missing int gives 0, so
        // absent keys read as not dugg, zero diggs and hidden buttons.
        info.userDigg = data.optBoolean("user_digg");
        info.diggCount = data.optInt("digg_count");
        info.showLike = data.optBoolean("show_like");
        info.showWeixinShare = data.optBoolean("show_weixin_share");
        info.showMomentShare = data.optBoolean("show_moment_share");
        // Plain optString returns an empty string, not null, when the key is missing; the fields
        // below that pass null as the default stay null instead.
        info.likeFriendsText = data.optString("like_friends_text");
        info.alertText = data.optString("alert_text");
        // A missing bury count reads as -1, distinct from a real count of 0.
        info.buryCount = data.optInt("bury_count", -1);
        info.userBury = data.optBoolean("user_bury");
        info.label = data.optString("label", null);
        info.title = data.optString("title", null);
        // The summary is read from the "abstract" key.
        info.summary = data.optString("abstract", null);
        info.deleted = data.optBoolean("delete");
        info.commentBanned = data.optBoolean("ban_comment");
        info.needRefresh = data.optBoolean("need_refresh");
        info.sourceUrl = data.optString("source_url", null);
        info.infoHtml = data.optString("context_html", null);
        info.infoUrl = data.optString("context_url", null);
        info.infoScript = data.optString("context_script", null);
        info.divData = data.optString("div_data", null);
        // The same "related_gallery" array is kept twice: here as its raw JSON text, and further
        // down parsed into Article objects.
        JSONArray gallery = data.optJSONArray("related_gallery");
        info.relatedGalleryJson = gallery != null ? gallery.toString() : null;
        info.adVideo = data.optJSONObject("ad_video");
        JSONArray ads = data.optJSONArray("ad_items");
        // The null check sits in the loop condition, so an absent array runs zero iterations;
        // entries that are not objects are skipped.
        for (int i = 0; ads != null && i < ads.length(); i++) {
            if (ads.optJSONObject(i) != null) {
                info.adItems.add(ads.optJSONObject(i));
            }
        }
        JSONArray tags = data.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            // Every position is appended, so the list is as long as the JSON array.
            info.tagItems.add(tags.optString(i));
        }
        JSONArray links = data.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            info.linkItems.add(links.optString(i));
        }
        JSONArray qa = data.optJSONArray("related_question");
        for (int i = 0; qa != null && i < qa.length(); i++) {
            // optJSONObject gives null for an entry that is not an object; only non-null results
            // of RelatedQuestion.parse are kept.
            RelatedQuestion question = RelatedQuestion.parse(qa.optJSONObject(i));
            if (question != null) {
                info.relatedQa.add(question);
            }
        }
        // All four related article lists go through parseArticles, which drops entries without a
        // positive group_id.
        parseArticles(data.optJSONArray("related_news"), info.relatedNews);
        parseArticles(data.optJSONArray("related_gallery"), info.relatedGallery);
        parseArticles(data.optJSONArray("related_video_toutiao"), info.relatedVideos);
        parseArticles(data.optJSONArray("related_picture"), info.relatedPictures);
        // A missing key gives 0, which the field's rule treats as showing every related video.
        info.relatedVideoShowCount = data.optInt("related_video_section");
        JSONArray albums = data.optJSONArray("related_album");
        for (int i = 0; albums != null && i < albums.length(); i++) {
            RelatedAlbum album = RelatedAlbum.parse(albums.optJSONObject(i));
            if (album != null) {
                info.relatedAlbums.add(album);
            }
        }
        // Without an "ad" object, every ad field stays null and every ad id below stays 0.
        JSONObject ad = data.optJSONObject("ad");
        if (ad != null) {
            info.imageAd = ImageAd.parse(ad.optJSONObject("image"));
            info.bannerAd = DetailAd.parse(ad.optJSONObject("banner"));
            info.mixBannerAd = DetailAd.parse(ad.optJSONObject("mixed"));
            info.textLinkAd = DetailAd.parse(ad.optJSONObject("text_link"));
            info.taobaoAd = TaobaoAd.parse(ad.optJSONObject("taobao"));
            info.appAd = parseAppAd(ad.optJSONObject("app"));
            // Each id mirrors its parsed ad: a banner with id 42 gives bannerAdId 42, and a null
            // banner gives 0.
            info.bannerAdId = info.bannerAd != null ? info.bannerAd.id : 0L;
            info.textAdId = info.textLinkAd != null ? info.textLinkAd.id : 0L;
            info.imageAdId = info.imageAd != null ? info.imageAd.id : 0L;
            info.mixedAdId = info.mixBannerAd != null ? info.mixBannerAd.id : 0L;
            info.appAdId = info.appAd != null ? info.appAd.id : 0L;
        }
        // The video ad id comes from the raw ad_video object, read outside the "ad" block, so it
        // is set even when "ad" is absent.
        if (info.adVideo != null) {
            info.videoAdId = info.adVideo.optLong("id");
        }
        JSONObject video = data.optJSONObject("video");
        if (video != null) {
            JSONObject image = video.optJSONObject("image");
            // The flag passed to ImageInfo.fromJson is true here but false in parseAppAd.
            info.videoImage = image != null ? ImageInfo.fromJson(image, true) : null;
            // A missing title or open_url becomes an empty string, not null.
            info.videoTitle = video.optString("title");
            info.videoUrl = video.optString("open_url");
        }
        return info;
    }

    /**
     * Appends one Article for each JSON object with a positive group_id; a null array adds
     * nothing. For example, entries with group_id 0, then 5, then a non-object yield a single
     * article with group id 5.
     */
    private static void parseArticles(JSONArray array, List<Article> out) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null || json.optLong("group_id") <= 0) {
                continue;
            }
            // The article is built from group_id, item_id and aggr_type, then parseFromJson fills
            // in the rest from the same object.
            Article article = new Article(json.optLong("group_id"), json.optLong("item_id"),
                    json.optInt("aggr_type"));
            article.parseFromJson(json);
            out.add(article);
        }
    }

    /** An app ad (the footer's, or a feed row's): what it shows, where it leads, what it reports. */
    public static AppAd parseAppAd(JSONObject json) {
        // Null in gives null out, so callers can pass optJSONObject's result directly.
        if (json == null) {
            return null;
        }
        // display_type is read first because it goes to the constructor; a missing value gives 0.
        AppAd ad = new AppAd(json.optInt("display_type"));
        ad.id = json.optLong("id");
        ad.appName = json.optString("app_name");
        ad.packageName = json.optString("package");
        ad.downloadUrl = json.optString("download_url");
        ad.openUrl = json.optString("open_url");
        ad.webUrl = json.optString("web_url");
        ad.webTitle = json.optString("web_title");
        ad.title = json.optString("title");
        ad.label = json.optString("label");
        ad.source = json.optString("source");
        ad.description = json.optString("description");
        ad.logExtra = json.optString("log_extra");
        JSONObject image = json.optJSONObject("image");
        ad.imageInfo = image != null ? ImageInfo.fromJson(image, false) : null;
        JSONArray track = json.optJSONArray("track_url_list");
        // trackUrls is assigned only when "track_url_list" exists, so without it the field keeps
        // whatever value AppAd starts with.
        if (track != null) {
            ad.trackUrls = new ArrayList<String>();
            for (int i = 0; i < track.length(); i++) {
                ad.trackUrls.add(track.optString(i));
            }
        }
        return ad;
    }
}
