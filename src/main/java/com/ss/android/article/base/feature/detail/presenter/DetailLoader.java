/*
 * Runs each load on its own new thread and posts the outcome through a main-looper handler, so
 * every Callback method and the comment listener run on the UI thread. Content comes from
 * readLocal, which reads the database, or fetch, which goes to the network through
 * FeedQueryHelper. loadArticle tries the database first, while loadDetail and refreshDetail always
 * fetch. loadInfo parses the information API's JSON and loadByKey downloads a web page, both
 * capped at MAX_PAGE. loadComments passes a CommentRequest to CommentLoadTask. Failures are logged
 * and reach the page as null results, except in refreshDetail, which then calls nothing.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.app.db.ArticleDBHelper;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.model.ArticleDetail;
import com.ss.android.article.base.feature.detail.model.ArticleExtra;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.feed.presenter.FeedQueryHelper;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.data.MediaInfo;
import com.ss.android.sdk.ArticleItem;

import org.json.JSONObject;

/**
 * Loads what the article page shows, off the main thread: the article's content (from the local
 * database, else the API), its information (digg state, related items, ads), a web page, and
 * pages of comments. Results go back to the page on the main thread.
 */
public class DetailLoader {

    /** The page told of each result (on the main thread). */
    public interface Callback {
        void onArticleLoaded(String url, Article article, ArticleExtra extra);

        void onArticleFetched(Article article, ArticleItem target, ArticleExtra extra);

        void onArticleRefresh(Article article, ArticleExtra extra);

        void onArticleInfoLoaded(Article article, ArticleInfo info);

        void onWapContentLoaded(String url, long groupId, MediaInfo info);
    }

    /** The article information API. */
    static final String INFO_URL = Constants.url("/2/article/information/v2/");
    /**
     * Size limit handed to both NetworkUtils.executeGet and ErrorHelper.downloadUrl: 2 * 1024 *
     * 1024 = 2,097,152.
     */
    private static final int MAX_PAGE = 2 * 1024 * 1024;

    private final Context context;
    private final Callback callback;
    /**
     * May be null; loadComments then still loads but reports to no one.
     */
    private final CommentLoader.DetailLoadListener commentListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DetailLoader(Context context, Callback callback, CommentLoader.DetailLoadListener commentListener) {
        // Keeps only the application context, so a worker thread still running after the page
        // closes holds no reference to the activity through this field.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.commentListener = commentListener;
    }

    /** The article's content: the stored one when there is, else fetched. */
    public void loadArticle(final String key, final Article article, final Article target) {
        run(new Runnable() {
            @Override
            public void run() {
                final ArticleExtra extra = readLocal(target);
                // Goes to the network only when nothing non-empty is stored; a null from both
                // paths reaches onArticleLoaded as null.
                final ArticleExtra result = extra != null ? extra : fetch(target, null);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The URL is taken from target, the article whose content was looked up,
                        // while article is passed through unchanged.
                        callback.onArticleLoaded(target.articleUrl, article, result);
                    }
                });
            }
        });
    }

    /** The article's content from the API. */
    public void loadDetail(final String key, final Article article, final ArticleItem target) {
        run(new Runnable() {
            @Override
            public void run() {
                // Always fetches with no version tag, even when content is already stored.
                final ArticleExtra result = fetch(article, null);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onArticleFetched(article, target, result);
                    }
                });
            }
        });
    }

    /** The article's content again, newer than the version tag given. */
    public void refreshDetail(final String key, final Article article, final String cacheTag) {
        run(new Runnable() {
            @Override
            public void run() {
                final ArticleExtra result = fetch(article, cacheTag);
                if (result != null) {
                    // Copies htmlContent, which fetch filled from the database copy (null when
                    // none is stored), into title before the page sees the result.
                    result.title = result.htmlContent;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed refresh posts a runnable that does nothing, so the page keeps
                        // what it already shows.
                        if (result != null) {
                            callback.onArticleRefresh(article, result);
                        }
                    }
                });
            }
        });
    }

    /** The article's information; source names where the page was opened from. */
    public void loadInfo(final String key, final Article article, final String source) {
        run(new Runnable() {
            @Override
            public void run() {
                ArticleInfo info = null;
                try {
                    StringBuilder url = new StringBuilder(INFO_URL);
                    url.append("?group_id=").append(article.groupId);
                    url.append("&item_id=").append(article.itemId);
                    url.append("&aggr_type=").append(article.aggrType);
                    if (source != null) {
                        // The source is URL-encoded as UTF-8; with no source, the from parameter
                        // is left out.
                        url.append("&from=").append(java.net.URLEncoder.encode(source, "UTF-8"));
                    }
                    String response = NetworkUtils.executeGet(MAX_PAGE, url.toString());
                    JSONObject json = response != null ? new JSONObject(response) : null;
                    // Only an answer whose message is exactly "success" is parsed; a null
                    // response, any other message or a JSON error leaves info null, and that null
                    // is still reported.
                    if (json != null && "success".equals(json.optString("message"))) {
                        info = ArticleInfo.parse(article.groupId, article.itemId, json.optJSONObject("data"));
                    }
                } catch (Exception e) {
                    Logger.w("DetailLoader", "load info failed: " + e);
                }
                final ArticleInfo result = info;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onArticleInfoLoaded(article, result);
                    }
                });
            }
        });
    }

    /** A web page (the article's original page). */
    public void loadByKey(final String url, final long groupId) {
        run(new Runnable() {
            @Override
            public void run() {
                MediaInfo info = null;
                try {
                    // Same size cap as the info request; an exception yields a null MediaInfo for
                    // onWapContentLoaded.
                    info = ErrorHelper.downloadUrl(url, MAX_PAGE, null);
                } catch (Exception e) {
                    Logger.w("DetailLoader", "load page failed: " + e);
                }
                final MediaInfo result = info;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onWapContentLoaded(url, groupId, result);
                    }
                });
            }
        });
    }

    /** A page of comments of the request's tab. */
    public void loadComments(final String key, final CommentRequest request) {
        run(new Runnable() {
            @Override
            public void run() {
                // Resets tabIndex to the requested tab before every load, so a tabIndex changed on
                // an earlier use of this public field does not carry over.
                request.tabIndex = request.tab;
                // The listener later receives this same request object together with this boolean
                // outcome.
                final boolean ok = CommentLoadTask.loadComments(context, request);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (commentListener != null) {
                            commentListener.onCommentLoaded(request, ok);
                        }
                    }
                });
            }
        });
    }

    /** The stored content of the article, or null. */
    private ArticleExtra readLocal(Article article) {
        if (article == null) {
            return null;
        }
        ArticleDetail detail = ArticleDBHelper.getInstance(context).queryDetail(article, false);
        // A missing detail, or null or empty content, counts as nothing stored, which sends
        // loadArticle to the network.
        if (detail == null || detail.content == null || detail.content.length() == 0) {
            return null;
        }
        // The result carries only the article, its group id and the stored body as htmlContent.
        ArticleExtra extra = new ArticleExtra();
        extra.article = article;
        extra.groupId = article.groupId;
        extra.htmlContent = detail.content;
        return extra;
    }

    /** Fetches (and stores) the content; null when there is none. */
    private ArticleExtra fetch(Article article, String cacheTag) {
        if (article == null) {
            return null;
        }
        try {
            // Passes the optional cacheTag (null for a plain fetch); a null answer or any
            // exception makes fetch return null.
            ArticleExtra extra = FeedQueryHelper.fetchArticleDetail(CityManager.getInstance(context), article, true,
                    cacheTag);
            if (extra == null) {
                return null;
            }
            // The database is read after the fetch; its copy overwrites htmlContent, or sets it to
            // null when nothing is stored.
            ArticleExtra local = readLocal(article);
            extra.article = article;
            extra.groupId = article.groupId;
            extra.htmlContent = local != null ? local.htmlContent : null;
            // Also records the article URL as the fallback, the wall-clock fetch time in
            // milliseconds, and the tag that was asked for.
            extra.fallbackUrl = article.articleUrl;
            extra.fetchTime = System.currentTimeMillis();
            extra.cacheTag = cacheTag;
            return extra;
        } catch (Exception e) {
            Logger.w("DetailLoader", "fetch detail failed: " + e);
            return null;
        }
    }

    private void run(Runnable task) {
        // A new unpooled thread for every call, all named detail-loader, so concurrent loads may
        // finish and post in any order.
        new Thread(task, "detail-loader").start();
    }

    private void post(Runnable task) {
        // Queues the runnable on the main looper, where every callback of this class runs.
        mainHandler.post(task);
    }
}
