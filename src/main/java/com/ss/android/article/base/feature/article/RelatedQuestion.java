package com.ss.android.article.base.feature.article;

import org.json.JSONObject;

/**
 * A question related to an article, shown under its detail page.
 */
public class RelatedQuestion {

    public long id;
    public String title;
    public String openUrl;
    public int answerCount;

    /** Reads one entry of "related_wenda"; null when it has no title or url. */
    public static RelatedQuestion parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        RelatedQuestion question = new RelatedQuestion();
        question.id = json.optLong("qid");
        question.title = json.optString("title");
        question.openUrl = json.optString("open_url");
        question.answerCount = json.optInt("answer_count");
        if (question.title.length() == 0 || question.openUrl.length() == 0) {
            return null;
        }
        return question;
    }
}
