/*
 * Routes clicks from a picture page's icons and retry layouts. Favorite and retry clicks are
 * handled by the PictureDetailLayout itself, even when it has no callback; every other known view
 * is forwarded to the layout's callback, and clicks on any other view do nothing.
 */
package com.ss.android.article.base.ui;

import android.view.View;

/**
 * The clicks of the picture page's bars and retry layouts.
 */
public class PictureClickListener implements View.OnClickListener {

    private final PictureDetailLayout layout;

    public PictureClickListener(PictureDetailLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // Read from the layout on each click, so a callback set after this listener was made is
        // still used.
        PictureDetailLayout.PictureCallback callback = layout.callback;
        if (v == layout.favoriteIcon) {
            layout.toggleFavorite();
            return;
        }
        // Matched by id as well as by identity, so the retry layout of any picture item reaches
        // onRetryClick, not only the layout's own one.
        if (v.getId() == com.ss.android.article.base.R.id.picture_item_retry_layout || v == layout.retryLayout) {
            layout.onRetryClick(v);
            return;
        }
        if (callback == null) {
            return;
        }
        if (v == layout.backIcon) {
            callback.onBackClick();
        } else if (v == layout.shareIcon) {
            callback.onShareClick();
        } else if (v == layout.saveIcon) {
            callback.onSaveClick();
        } else if (v == layout.commentIcon || v == layout.writeCommentText) {
            callback.onCommentClick();
        } else if (v == layout.moreIcon) {
            callback.onMoreClick();
        } else if (v == layout.originalAuthorAvatar) {
            callback.onDetailClick();
        }
    }
}
