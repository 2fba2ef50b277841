/*
 * Handles a tap on an update's digg button by building a digg action for the bound update and
 * handing it to the holder's listener, after updating the button on screen.
 */
package com.ss.android.article.base.feature.update.item;

import android.view.View;

import com.ss.android.article.base.feature.update.model.UpdateAction;
import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.common.util.ViewUtils;

/**
 * The digg button of an update: diggs it once; the list sends the digg and counts it.
 */
public class DiggClickListener implements View.OnClickListener {
    private final UpdateItemViewHolder holder;

    public DiggClickListener(UpdateItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        UpdateItem item = holder.updateItem;
        if (item == null || holder.listener == null) {
            return;
        }
        UpdateAction action = new UpdateAction(item.id, null, null, "", 0);
        // isDigged carries whether the user had already digged this update, so the receiver can
        // refuse a second digg.
        action.isDigged = item.userDigg;
        if (!item.userDigg) {
            // Only a first digg shows at once: the button is selected and the count goes up by
            // one, so 99 is shown as the display of 100; an already digged row is left as it is.
            holder.diggLayout.setSelected(true);
            holder.diggLayout.setText(ViewUtils.getDisplayCount(item.diggCount + 1));
        }
        holder.listener.onCardDismissed(action);
    }
}
