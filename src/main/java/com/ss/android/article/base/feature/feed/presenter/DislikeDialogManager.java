/*
 * A single shared instance keeps a weak reference to the dialog it last showed. showDislikeDialog
 * closes any earlier dialog before building a new one, resume drops a dialog whose owner activity
 * is finishing, and destroy closes it outright. Picks are kept in a local array while the dialog
 * is open. They are copied into the item's filter words only when the confirm button is pressed,
 * just before the filter callback runs; the report button calls only the report callback.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.feed.activity.DislikeDialogCallbacks;
import com.ss.android.article.base.feature.feed.model.FilterWord;
import com.ss.android.sdk.app.DialogDismissListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows the dislike dialog of a feed item: the item's filter words to choose from, "not
 * interested" and "report". One dialog at a time.
 */
public class DislikeDialogManager {

    /**
     * Created on first use by getInstance, which is synchronized so two threads can't each make
     * one; it is never reset afterwards.
     */
    private static DislikeDialogManager instance;

    /**
     * Held weakly, so this long-lived instance adds no strong reference to the dialog or its
     * activity; null when no dialog is tracked.
     */
    private WeakReference<AlertDialog> dialogRef;

    public static synchronized DislikeDialogManager getInstance() {
        if (instance == null) {
            instance = new DislikeDialogManager();
        }
        return instance;
    }

    public void showDislikeDialog(Activity activity, View anchor, FeedItem item, boolean nightMode,
            final DislikeDialogCallbacks.ReportCallback reportCallback,
            final DislikeDialogCallbacks.FilterCallback filterCallback, DialogDismissListener dismissListener) {
        // For a finishing activity or a missing item nothing is shown, and an earlier dialog is
        // left as it is, since destroy has not run yet.
        if (activity == null || activity.isFinishing() || item == null) {
            return;
        }
        // Closes the previous dialog so that at most one is tracked at a time.
        destroy();
        final List<FilterWord> words = item.filterWords;
        // An item without filter words gets an empty list of choices; the confirm loop then runs
        // zero times, so words is never read while null.
        int count = words != null ? words.size() : 0;
        CharSequence[] names = new CharSequence[count];
        // Initial checks come from each word's selected flag; edits land in this array, not on the
        // words, so closing without confirming leaves the item unchanged.
        final boolean[] checked = new boolean[count];
        for (int i = 0; i < count; i++) {
            names[i] = words.get(i).name;
            checked[i] = words.get(i).selected;
        }
        int theme = nightMode ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
        builder.setTitle(R.string.feed_dislike_dialog_title);
        builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
        builder.setPositiveButton(R.string.feed_dislike_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < checked.length; i++) {
                    // Copies each choice back by index; checked and words have the same length
                    // because both come from count.
                    words.get(i).selected = checked[i];
                }
                if (filterCallback != null) {
                    filterCallback.onFilterConfirmed();
                }
            }
        });
        builder.setNeutralButton(R.string.feed_dislike_dialog_report, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (reportCallback != null) {
                    reportCallback.onReport();
                }
            }
        });
        AlertDialog dialog = builder.create();
        // resume reads the owner activity to decide whether the dialog has outlived its screen.
        dialog.setOwnerActivity(activity);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        // Stored only after show, so destroy and resume see this dialog from here on.
        dialogRef = new WeakReference<AlertDialog>(dialog);
    }

    /** drops a dialog whose screen has gone while it was in the background */
    public void resume() {
        AlertDialog dialog = dialogRef != null ? dialogRef.get() : null;
        if (dialog != null && (dialog.getOwnerActivity() != null && dialog.getOwnerActivity().isFinishing())) {
            dialog.dismiss();
            dialogRef = null;
        }
    }

    /** closes the dialog that is shown, if any */
    public void destroy() {
        AlertDialog dialog = dialogRef != null ? dialogRef.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already gone or had been closed by the user, so a stale
        // reference is never reused.
        dialogRef = null;
    }
}
