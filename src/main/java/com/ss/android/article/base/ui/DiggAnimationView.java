package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The digg animation layer as a layout declares it (R.id.digg_animation_view).
 */
public class DiggAnimationView extends DiggAnimationListener {

    public DiggAnimationView(Context context) {
        super(context);
    }

    public DiggAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
