package com.ss.android.article.base.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A list header that makes room for the tips shown over the top of a list (notices and
 * recommendations), with a fade when they appear.
 */
public class TipViewHelper {

    private final FrameLayout view;

    public TipViewHelper(Context context) {
        view = new FrameLayout(context);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** The view to add as the list's header. */
    public View getView() {
        return view;
    }

    public void show(TextView tip) {
        show(tip, false);
    }

    /** Shows the tip (fading in when animated) and makes room for it. */
    public void show(TextView tip, boolean animated) {
        if (tip == null) {
            return;
        }
        tip.setVisibility(View.VISIBLE);
        if (animated) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(300);
            tip.startAnimation(fade);
        }
        tip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setHeight(Math.max(tip.getHeight(), tip.getMeasuredHeight()));
    }

    /** Hides the tip and gives its room back. */
    public void hide(TextView tip) {
        if (tip != null) {
            tip.clearAnimation();
            tip.setVisibility(View.GONE);
        }
        setHeight(0);
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public void release() {
        view.clearAnimation();
    }
}
