package com.ss.android.sdk.app;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.newmedia.R;

/**
 * The footer of a paged list: a "more" text that loads the next page when tapped, a status text
 * and a progress bar (the ids ss_more, ss_text and sdk_footer_loading inside the footer's content view).
 * Subclasses load the next page in {@link #onLoadMore()}.
 */
public class FooterViewHolder implements View.OnClickListener {
    protected final View contentView;
    protected final TextView moreView;
    protected final TextView textView;
    protected final ProgressBar loadingView;
    /** The dividers above and below the footer's text, when the layout has them. */
    public View topDivider;
    public View footerDivider;

    public FooterViewHolder(View contentView) {
        this.contentView = contentView;
        moreView = (TextView) contentView.findViewById(R.id.ss_more);
        textView = (TextView) contentView.findViewById(R.id.ss_text);
        loadingView = (ProgressBar) contentView.findViewById(R.id.sdk_footer_loading);
        topDivider = contentView.findViewById(R.id.sdk_footer_top_divider);
        footerDivider = contentView.findViewById(R.id.sdk_footer_divider);
        if (moreView != null) {
            moreView.setOnClickListener(this);
        }
        contentView.setOnClickListener(this);
        clear();
    }

    @Override
    public void onClick(View v) {
        onFooterClick();
    }

    /** A tap on the footer; by default loads the next page when "more" is shown. */
    protected void onFooterClick() {
        if (moreView != null && moreView.getVisibility() == View.VISIBLE) {
            showLoading();
            onLoadMore();
        }
    }

    /** Loads the next page. */
    protected void onLoadMore() {
    }

    /** Shows the footer in its first state: offering the next page. */
    public void bindFooter() {
        showMore();
    }

    /** Shows nothing: no text, no progress. */
    public void reset() {
        clear();
    }

    private void clear() {
        contentView.setVisibility(View.VISIBLE);
        setVisible(moreView, false);
        setVisible(textView, false);
        setVisible(loadingView, false);
    }

    public void hide() {
        clear();
        contentView.setVisibility(View.GONE);
    }

    public void show() {
        contentView.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        clear();
        setVisible(loadingView, true);
        showText(R.string.sdk_footer_loading);
    }

    public void setMoreText(int resId) {
        if (moreView != null) {
            moreView.setText(resId);
        }
    }

    /** Offers the next page. */
    public void showMore() {
        clear();
        setVisible(moreView, true);
    }

    public void showMoreHint() {
        showMore();
    }

    public void showNoMore() {
        clear();
        showText(R.string.sdk_footer_no_more);
    }

    public void showError() {
        clear();
        showText(R.string.ss_error_unknown);
        setVisible(moreView, true);
    }

    public void showFailed() {
        showError();
    }

    public void showNetworkError() {
        clear();
        showText(R.string.ss_error_no_connections);
        setVisible(moreView, true);
    }

    public void showNoComments() {
        clear();
        showText(R.string.sdk_footer_no_comments);
    }

    public void showBanned() {
        clear();
        showText(R.string.sdk_footer_banned);
    }

    private void showText(int resId) {
        if (textView != null) {
            textView.setText(resId);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
