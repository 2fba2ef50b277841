package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row layout whose pressed state is also given to the views added with
 * {@link #addDuplicateView(View)} (texts that change color when the row is pressed).
 */
public class DuplicatePressedRelativeLayout extends RelativeLayout {

    private final List<View> duplicates = new ArrayList<>();

    public DuplicatePressedRelativeLayout(Context context) {
        super(context);
    }

    public DuplicatePressedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDuplicateView(View view) {
        if (view != null && !duplicates.contains(view)) {
            duplicates.add(view);
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        for (View view : duplicates) {
            view.setPressed(pressed);
        }
    }
}
