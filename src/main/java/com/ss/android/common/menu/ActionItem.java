package com.ss.android.common.menu;

import android.graphics.drawable.Drawable;

/**
 * One entry of an {@link ActionMenu}: an id, a title and an optional icon.
 */
public class ActionItem {

    private final int id;
    private String title;
    private final Drawable icon;

    public ActionItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
