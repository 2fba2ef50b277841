package com.ss.android.article.base.ui;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * The pieces of the animation that collapses a list row (a disliked item) before it leaves the
 * list.
 */
public class ItemCollapseAnimator {

    /** Told when a row has collapsed. */
    public interface CollapseListener {
        void onCollapseEnd(View view);
    }

    /** Sets the row's height to the animated value; tells the listener when it reached its end. */
    public static class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        private final View view;
        private final CollapseListener listener;
        private boolean ended;

        public HeightAnimatorListener(View view, CollapseListener listener) {
            this.view = view;
            this.listener = listener;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int height = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.height = height;
                view.setLayoutParams(lp);
            }
            if (!ended && animation.getAnimatedFraction() >= 1f) {
                ended = true;
                if (listener != null) {
                    listener.onCollapseEnd(view);
                }
            }
        }
    }

    /** Gives the row its normal height back when the animation is over (the row is reused). */
    public static class ViewRestoreListener extends AnimatorListenerAdapter {

        private final View view;

        public ViewRestoreListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(lp);
            }
        }
    }
}
