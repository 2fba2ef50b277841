package com.ss.android.article.base.feature.feed.activity;

/**
 * Callbacks of the dislike dialog that lists an item's filter words.
 */
public final class DislikeDialogCallbacks {

    private DislikeDialogCallbacks() {
    }

    /** the user asked to report the item */
    public interface ReportCallback {
        void onReport();
    }

    /** the user confirmed the dislike; the chosen filter words are marked selected on the item */
    public interface FilterCallback {
        void onFilterConfirmed();
    }
}
