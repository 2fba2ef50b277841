package com.ss.android.article.base.feature.detail.model;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What comes with an article's content: its images (gifs apart), its page options, and for the
 * detail page the content itself with where and when it was had.
 */
public class ArticleExtra {
    public List<ImageInfo> gifImages;
    public List<ImageInfo> otherImages;
    /** The page offers the praise (reward) button. */
    public boolean showPraise;

    /** The article the content is of. */
    public Article article;
    public long groupId;
    /** A refreshed content that is gone: the page shows its deleted text (articleSource). */
    public boolean refresh;
    /** The page title (a refresh carries the new content's html in it). */
    public String title;
    public String contentUrl;
    /** The html of the content, and the url to load when there is none. */
    public String htmlContent;
    public String fallbackUrl;
    /**
     * The content is gone: the page shows its deleted text (articleSource) in its place. Stored
     * content read again is not this: it is shown as it is.
     */
    public boolean fromCache;
    /** How long the content may be kept (s), 0 for the default. */
    public long cacheTtl;
    /** When the content was fetched (ms). */
    public long fetchTime;
    /** The server's version tag of the content, sent back when refreshing. */
    public String cacheTag;
    public List<Article> relatedArticles = new ArrayList<Article>();
    /** The article is the media's original work. */
    public boolean originalData;
    public String pgcAvatar;
    /** The video page shows its extra (PGC) area. */
    public boolean extraEnabled;

    public ArticleExtra() {
    }

    /** Whether there is content to show. */
    public boolean hasContent() {
        return htmlContent != null && htmlContent.length() > 0;
    }
}
