/*
 * Copies the bound update's text to the system clipboard on a long press, as plain text labelled
 * "update".
 */
package com.ss.android.article.base.feature.update.item;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.ss.android.article.base.feature.update.model.UpdateItem;

/**
 * A long press on the text of an update: copies the text.
 */
public class ContentLongClickListener implements View.OnLongClickListener {
    private final UpdateItemViewHolder holder;

    public ContentLongClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        UpdateItem item = holder.updateItem;
        // Returning false when there is no text leaves the long press unconsumed, so other
        // handlers may still act on it.
        if (item == null || item.content == null || item.content.length() == 0) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) holder.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The press still counts as handled when no clipboard service is returned and nothing is
        // copied.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("update", item.content));
        }
        return true;
    }
}
