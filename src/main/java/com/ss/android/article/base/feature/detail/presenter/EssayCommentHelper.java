package com.ss.android.article.base.feature.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.detail.activity.CommentActivity;
import com.ss.android.article.base.feature.detail.activity.CommentInputDialog;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.sdk.app.CommentItemHolder;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * The essay page's hooks into its comment list: its input dialog (in essay mode when asked) and
 * the day and night colours of its empty view and "more" text.
 */
public class EssayCommentHelper implements CommentActivity.CommentFactory {
    private final boolean essayInput;
    private final View emptyView;
    private Activity activity;

    public EssayCommentHelper(boolean essayInput, View emptyView) {
        this.essayInput = essayInput;
        this.emptyView = emptyView;
    }

    @Override
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public CommentInputDialog createInputDialog(Activity activity) {
        return new CommentInputDialog(activity, essayInput);
    }

    @Override
    public void bindHeader(boolean nightMode, TextView textView) {
        if (activity == null) {
            return;
        }
        if (emptyView != null) {
            emptyView.setBackgroundResource(ThemeResolver.getThemedResId(R.color.view_bg_color, nightMode));
        }
        if (textView != null) {
            textView.setTextColor(activity.getResources().getColor(
                    nightMode ? R.color.list_footer_text_night : R.color.list_footer_text));
        }
    }

    /** One list of the essay's comments; a tap on one goes to the page (its popup). */
    @Override
    public CommentAdapter createAdapter(Context context,
            CommentActivity.CommentMode mode, CommentItemHolder.CommentListener listener) {
        return new CommentAdapter(context, listener, true, null, null);
    }
}
