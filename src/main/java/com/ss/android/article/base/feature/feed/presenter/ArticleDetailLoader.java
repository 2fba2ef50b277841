package com.ss.android.article.base.feature.feed.presenter;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.app.db.ArticleDBHelper;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.model.ArticleDetail;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

/**
 * Loads the content of an article from the news API
 * ({"message": "success", "data": {"content": ..., "image_detail": [...]}}) and keeps it in the
 * local database, so the detail page and offline reading find it there.
 */
public final class ArticleDetailLoader {

    /** the content of an article */
    static final String CONTENT_URL = Constants.url("/2/article/v1/content/");

    private static final int MAX_RESPONSE = 2 * 1024 * 1024;

    private ArticleDetailLoader() {
    }

    /**
     * Fetches and stores the article's content; null when there is none. full asks for the whole
     * content rather than its first screen; extra goes to the API as it is.
     */
    public static ArticleDetail loadDetail(ArticleDBHelper dbHelper, Article article, boolean full, String extra)
            throws Exception {
        JSONObject data = fetchContent(article, full, extra);
        if (data == null) {
            return null;
        }
        ArticleDetail detail = toDetail(data);
        saveDetail(dbHelper, article, detail);
        return detail;
    }

    /** the data object of the content answer, or null when the API has no content for it */
    static JSONObject fetchContent(Article article, boolean full, String extra) throws Exception {
        if (article == null || article.groupId <= 0L) {
            return null;
        }
        StringBuilder url = new StringBuilder(CONTENT_URL);
        url.append("?group_id=").append(article.groupId);
        url.append("&item_id=").append(article.itemId);
        url.append("&aggr_type=").append(article.aggrType);
        if (full) {
            url.append("&full=1");
        }
        if (extra != null && extra.length() > 0) {
            url.append("&extra=").append(java.net.URLEncoder.encode(extra, "UTF-8"));
        }
        String response = NetworkUtils.executeGet(MAX_RESPONSE, url.toString());
        if (response == null || response.length() == 0) {
            return null;
        }
        JSONObject json = new JSONObject(response);
        if (!"success".equals(json.optString("message"))) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null || data.optString("content", "").length() == 0) {
            return null;
        }
        return data;
    }

    static ArticleDetail toDetail(JSONObject data) {
        ArticleDetail detail = new ArticleDetail();
        detail.content = data.optString("content");
        return detail;
    }

    static void saveDetail(ArticleDBHelper dbHelper, Article article, ArticleDetail detail) {
        if (dbHelper != null && detail != null) {
            dbHelper.saveDetail(article, detail);
        }
    }
}
