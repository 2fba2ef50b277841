/*
 * Binds one related news row. initView finds the views and sets the title size and theme, bindData
 * fills in an article and shows the divider, and hideDivider, called after bindData, hides the
 * divider again for that row. TEXT_SIZES is shared with the album, question and video rows. A
 * click logs the event and opens the article.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.activity.DetailActivity;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * One row of the related news at the foot of an article: its title and source; a tap opens it.
 */
class RelatedNewsViewHolder implements View.OnClickListener {
    /** Title sizes in sp by font-size preference (normal, small, large, extra large). */
    static final int[] TEXT_SIZES = {16, 14, 18, 20};

    private final Activity activity;
    TextView titleText;
    private TextView sourceText;
    private View divider;
    private Article article;
    private long relatedGroupId;

    RelatedNewsViewHolder(Activity activity) {
        this.activity = activity;
    }

    void initView(View view) {
        titleText = (TextView) view.findViewById(R.id.related_news_title);
        sourceText = (TextView) view.findViewById(R.id.related_news_source);
        divider = view.findViewById(R.id.related_news_divider);
        view.setOnClickListener(this);
        int level = ArticleAppData.getInstance().getFontSizePref();
        // A preference outside the array's bounds falls back to the first size, 16 sp.
        titleText.setTextSize(TEXT_SIZES[level >= 0 && level < TEXT_SIZES.length ? level : 0]);
        applyTheme();
    }

    void bindData(Article article, long relatedGroupId) {
        this.article = article;
        this.relatedGroupId = relatedGroupId;
        titleText.setText(article.title);
        sourceText.setText(article.source);
        // A missing or empty source takes the source view out of the layout.
        sourceText.setVisibility(StringUtils.isEmpty(article.source) ? View.GONE : View.VISIBLE);
        // The divider is shown on every bind because a reused row may have had it hidden by
        // hideDivider.
        divider.setVisibility(View.VISIBLE);
    }

    void hideDivider() {
        divider.setVisibility(View.GONE);
    }

    void applyTheme() {
        boolean night = ArticleAppData.getInstance().isNightModeToggled();
        titleText.setTextColor(activity.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi1, night)));
        sourceText.setTextColor(activity.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, night)));
        divider.setBackgroundResource(ThemeResolver.getThemedResId(R.color.ssxinxian1, night));
    }

    @Override
    public void onClick(View v) {
        // Clicks before bindData do nothing.
        if (article == null) {
            return;
        }
        EventLogger.onEvent(activity, "detail", "click_related_news", relatedGroupId, article.groupId);
        // An open url takes precedence; without one, the article opens in DetailActivity by its
        // group id, item id and aggregation type.
        if (!StringUtils.isEmpty(article.openUrl)) {
            ErrorHelper.openUrl(activity, article.openUrl);
        } else {
            DetailActivity.start(activity, article.groupId, article.itemId, article.aggrType, "click_related", false);
        }
    }
}
