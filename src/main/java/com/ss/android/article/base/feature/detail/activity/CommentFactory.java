package com.ss.android.article.base.feature.detail.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.sdk.app.CommentItemHolder;

/**
 * The app's hooks into the comment page: it keeps the page's input dialog and adapter, and colours
 * the "more" text of the list footer for day and night.
 */
public class CommentFactory implements CommentActivity.CommentFactory {
    private Activity activity;

    public CommentFactory(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    /** The page's own input dialog is used. */
    @Override
    public CommentInputDialog createInputDialog(Activity activity) {
        return new CommentInputDialog(activity);
    }

    @Override
    public void bindHeader(boolean nightMode, TextView textView) {
        if (textView == null || activity == null) {
            return;
        }
        textView.setTextColor(activity.getResources().getColor(
                nightMode ? R.color.list_footer_text_night : R.color.list_footer_text));
    }

    /** The page's own adapter is used. */
    @Override
    public CommentAdapter createAdapter(Context context, CommentActivity.CommentMode mode,
            CommentItemHolder.CommentListener listener) {
        return null;
    }
}
