package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;

import com.ss.android.article.base.feature.article.Article;

import java.util.List;

/**
 * The related galleries at the foot of an article, two to a row.
 */
class RelatedGalleryAdapter extends RelatedImageAdapter {

    RelatedGalleryAdapter(Context context, List<Article> items, Article currentArticle, int style) {
        super(context, items, currentArticle, style);
    }

    /** An odd last gallery is left out, so the two-column grid ends on a full row. */
    @Override
    public int getCount() {
        int count = super.getCount();
        return count > 2 ? count - count % 2 : count;
    }
}
