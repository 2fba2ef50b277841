package com.ss.android.article.base.feature.detail.presenter;

import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Once the video title is laid out: a title cut short by its line limit gets the expand arrow,
 * even when there is no abstract. It listens for one draw only.
 */
class TitlePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final VideoPresenter presenter;

    TitlePreDrawListener(VideoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onPreDraw() {
        presenter.title.getViewTreeObserver().removeOnPreDrawListener(this);
        Layout layout = presenter.title.getLayout();
        if (layout != null && layout.getLineCount() > 0
                && layout.getEllipsisCount(layout.getLineCount() - 1) > 0) {
            presenter.expandBtn.setVisibility(View.VISIBLE);
        }
        return true;
    }
}
