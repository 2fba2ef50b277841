/*
 * Collects ActionItems in order and builds a new PopupMenu from them on each showAt call. A
 * clicked entry is mapped back to its ActionItem through the entry's id, which is the item's list
 * index. The listener is read at click time, so one set after showing still receives the click.
 */
package com.ss.android.common.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu of {@link ActionItem}s shown at a view; the chosen item goes to the listener.
 */
public class ActionMenu {

    /** Told which item was chosen. */
    public interface ActionMenuListener {
        void onActionSelected(ActionItem item);
    }

    private final Context context;
    private final List<ActionItem> items = new ArrayList<ActionItem>();
    private ActionMenuListener listener;

    public ActionMenu(Context context) {
        this.context = context;
    }

    public void addItem(ActionItem item) {
        // Null items are skipped, so every index in items refers to a real item.
        if (item != null) {
            items.add(item);
        }
    }

    /** Sets the listener of the menu. */
    public void addItem(ActionMenuListener listener) {
        setListener(listener);
    }

    public void setListener(ActionMenuListener listener) {
        this.listener = listener;
    }

    /** Shows the menu below the view. */
    public void show(View anchor) {
        showAt(anchor);
    }

    public void showAt(View anchor) {
        if (anchor == null || items.isEmpty()) {
            return;
        }
        // Building the popup on each call means items added since the last show appear;
        // Gravity.END aligns it to the anchor's end edge.
        PopupMenu popup = new PopupMenu(context, anchor, Gravity.END);
        Menu menu = popup.getMenu();
        for (int i = 0; i < items.size(); i++) {
            ActionItem item = items.get(i);
            // The index serves as both id and order, so entries appear in insertion order.
            MenuItem menuItem = menu.add(Menu.NONE, i, i, item.getTitle());
            if (item.getIcon() != null) {
                menuItem.setIcon(item.getIcon());
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int index = menuItem.getItemId();
                // The bounds check ignores ids outside the list; the click counts as handled
                // either way.
                if (listener != null && index >= 0 && index < items.size()) {
                    listener.onActionSelected(items.get(index));
                }
                return true;
            }
        });
        popup.show();
    }
}
