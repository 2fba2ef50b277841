package com.ss.android.article.base.feature.detail.activity;

/** Shows the comment hint once the drawer has begun to open. */
class CommentHintRunnable implements Runnable {
    private final DetailActivity activity;

    CommentHintRunnable(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.showCommentModeTip();
        }
    }
}
