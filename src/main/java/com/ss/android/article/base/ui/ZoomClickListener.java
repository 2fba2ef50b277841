package com.ss.android.article.base.ui;

import android.view.View;
import android.view.ViewParent;

/**
 * A tap on a picture shows or hides the bars of the picture page.
 */
public class ZoomClickListener implements View.OnClickListener {

    public ZoomClickListener(PictureDetailLayout.PictureAdapter adapter) {
    }

    /** The picture page that holds the view. */
    static PictureDetailLayout findLayout(View view) {
        ViewParent parent = view == null ? null : view.getParent();
        while (parent != null && !(parent instanceof PictureDetailLayout)) {
            parent = parent.getParent();
        }
        return (PictureDetailLayout) parent;
    }

    @Override
    public void onClick(View v) {
        PictureDetailLayout layout = findLayout(v);
        if (layout != null) {
            layout.toggleContent();
        }
    }
}
