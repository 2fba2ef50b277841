package com.ss.android.article.base.ui;

import android.content.Context;

/**
 * A tag icon (for example "review") before a feed title, centred on the line.
 */
public class TagIconSpan extends VerticalCenterImageSpan {

    public TagIconSpan(Context context, int resId, int verticalAlignment) {
        super(context, resId);
    }
}
