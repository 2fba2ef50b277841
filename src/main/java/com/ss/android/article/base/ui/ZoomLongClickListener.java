/*
 * On a long press, finds the picture layout of the pressed view, reports a "long_press_save" event
 * and asks the layout's callback to save.
 */
package com.ss.android.article.base.ui;

import android.view.View;

/**
 * A long press on a picture offers to save it.
 */
public class ZoomLongClickListener implements View.OnLongClickListener {

    private final int position;

    public ZoomLongClickListener(PictureDetailLayout.PictureAdapter adapter, int position) {
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        PictureDetailLayout layout = ZoomClickListener.findLayout(v);
        // Returning false leaves the press unconsumed when there is no layout or callback, or when
        // position lies past the layout's page count.
        if (layout == null || layout.callback == null || position >= layout.pageCount) {
            return false;
        }
        layout.reportEvent("long_press_save");
        layout.callback.onSaveClick();
        return true;
    }
}
