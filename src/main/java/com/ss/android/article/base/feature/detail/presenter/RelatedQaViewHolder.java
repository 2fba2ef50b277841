/*
 * Binds one related question row the same way as the news rows. initView finds the views and sets
 * size and theme, bindData fills in a question and shows the divider, and a click logs the event
 * and opens the question's url. setTextSizeLevel can be called again when the font preference
 * changes.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.article.RelatedQuestion;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * One row of the related questions at the foot of an article: the question and its answer count;
 * a tap opens it.
 */
class RelatedQaViewHolder implements View.OnClickListener {
    private final Activity activity;
    private TextView titleText;
    private TextView countText;
    private View divider;
    private RelatedQuestion question;
    private long relatedGroupId;

    RelatedQaViewHolder(Activity activity) {
        this.activity = activity;
    }

    void initView(View view) {
        titleText = (TextView) view.findViewById(R.id.related_qa_title);
        countText = (TextView) view.findViewById(R.id.related_qa_count);
        divider = view.findViewById(R.id.related_qa_divider);
        view.setOnClickListener(this);
        setTextSizeLevel(ArticleAppData.getInstance().getFontSizePref());
        applyTheme();
    }

    void bindData(RelatedQuestion question, long relatedGroupId) {
        this.question = question;
        this.relatedGroupId = relatedGroupId;
        titleText.setText(question.title);
        // The answer count goes through a format string resource, so its wording comes from the
        // resources.
        countText.setText(activity.getString(R.string.related_qa_answer_count, question.answerCount));
        // Shown again on each bind, since a reused row may have had hideDivider called on it.
        divider.setVisibility(View.VISIBLE);
    }

    void hideDivider() {
        divider.setVisibility(View.GONE);
    }

    void setTextSizeLevel(int level) {
        // Levels outside 0..3 use index 0, so a level of -1 gives 16 sp.
        titleText.setTextSize(RelatedNewsViewHolder.TEXT_SIZES[level >= 0 && level < 4 ? level : 0]);
    }

    void applyTheme() {
        boolean night = ArticleAppData.getInstance().isNightModeToggled();
        titleText.setTextColor(activity.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi1, night)));
        countText.setTextColor(activity.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, night)));
        divider.setBackgroundResource(ThemeResolver.getThemedResId(R.color.ssxinxian1, night));
    }

    @Override
    public void onClick(View v) {
        // A question without an open url, or a click before bindData, does nothing and logs
        // nothing.
        if (question == null || StringUtils.isEmpty(question.openUrl)) {
            return;
        }
        EventLogger.onEvent(activity, "detail", "click_related_qa", relatedGroupId, question.id);
        ErrorHelper.openUrl(activity, question.openUrl);
    }
}
