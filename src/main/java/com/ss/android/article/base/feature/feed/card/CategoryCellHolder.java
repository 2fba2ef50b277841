/*
 * Shows a category's name in a generic card cell and, on tap, opens the category feed screen. The
 * screen gets the category, its name, the feed it was tapped from and, for some types, the
 * category type. bind and updatePosition both set the category a tap uses, and an empty category
 * turns the tap off.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.feature.article.CategoryItem;
import com.ss.android.article.base.feature.category.activity.CategoryActivity;
import com.ss.android.common.event.EventLogger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A category cell of a feed card: the category's name; a tap opens its feed.
 */
public class CategoryCellHolder extends CardCellHolder {

    private String cellCategory;
    private String cellName;
    private int cellType;

    public CategoryCellHolder(Context context, String category, String cellCategory, int listType, long cardId,
            int index, AtomicBoolean loading) {
        super(context, category, listType, cardId, index, loading);
        this.cellCategory = cellCategory;
    }

    /**
     * Keeps the cell's place and the category it opens in step when the card moves the cell
     * without a full bind.
     */
    public void updatePosition(long cardId, int index, String cellCategory) {
        updatePosition(cardId, index);
        this.cellCategory = cellCategory;
    }

    public void bind(int position, CategoryItem item) {
        index = position;
        cellCategory = item.category;
        cellName = item.name;
        cellType = item.type;
        show(item.name, null, null);
    }

    @Override
    public void onClick(View v) {
        if (cellCategory == null || cellCategory.length() == 0) {
            return;
        }
        EventLogger.logEvent(context, "card", "click_category_" + (index + 1));
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("category", cellCategory);
        intent.putExtra("name", cellName);
        // Only types 1, 3 and 5 are passed on; for any other type the extra is left out.
        if (cellType == 1 || cellType == 3 || cellType == 5) {
            intent.putExtra("type", cellType);
        }
        intent.putExtra("from_category", category);
        // Starting an activity from a non-activity context needs a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
