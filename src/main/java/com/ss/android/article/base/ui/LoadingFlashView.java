/*
 * Shows a loading indicator of four images whose alpha pulses in a staggered wave, on top of a
 * content layout that initView inflates and adds as a child. Animation is gated: startFlash runs
 * only when the view is visible and onFinishInflate has looked up the four images and set ready.
 * It builds the shared AnimatorSet lazily, once. Hiding the view or detaching it from the window
 * calls stopFlash, and a later startFlash can restart the same set.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.article.base.R;

public class LoadingFlashView extends FrameLayout {

    /**
     * Created on the first successful startFlash and reused afterwards; it stays null until then,
     * which stopFlash checks for.
     */
    private AnimatorSet animatorSet;

    private ImageView flashImage1;
    private ImageView flashImage2;
    private ImageView flashImage3;
    private ImageView flashImage4;

    /**
     * Becomes true only in onFinishInflate, which runs after inflation from XML; a view built in
     * code keeps it false, so startFlash does nothing.
     */
    private boolean ready;

    /**
     * Read from the flash_image_gravity attribute, defaulting to Gravity.CENTER_HORIZONTAL; with
     * no attributes it stays 0, so onLayout uses the normal FrameLayout layout.
     */
    private int imageGravity;

    private View contentView;

    public LoadingFlashView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public LoadingFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public LoadingFlashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Going INVISIBLE or GONE stops the pulse, but becoming VISIBLE again does not restart it;
        // the caller must call startFlash.
        if (visibility != VISIBLE) {
            stopFlash();
        }
    }

    /**
     * Each image fades its alpha from 1 to 0.5 over 500 ms and back, forever, starting 100 ms
     * after the previous one: image 4 begins at 300 ms and first reaches 0.5 at 800 ms, which
     * gives a wave across the four.
     */
    private void createAnimators() {
        animatorSet = new AnimatorSet();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(flashImage1, "alpha", 1f, 0.5f).setDuration(500L);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(flashImage2, "alpha", 1f, 0.5f).setDuration(500L);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(flashImage3, "alpha", 1f, 0.5f).setDuration(500L);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(flashImage4, "alpha", 1f, 0.5f).setDuration(500L);

        animator1.setStartDelay(0L);
        animator2.setStartDelay(100L);
        animator3.setStartDelay(200L);
        animator4.setStartDelay(300L);

        animator1.setRepeatMode(ValueAnimator.REVERSE);
        animator2.setRepeatMode(ValueAnimator.REVERSE);
        animator3.setRepeatMode(ValueAnimator.REVERSE);
        animator4.setRepeatMode(ValueAnimator.REVERSE);

        animator1.setRepeatCount(ValueAnimator.INFINITE);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator3.setRepeatCount(ValueAnimator.INFINITE);
        animator4.setRepeatCount(ValueAnimator.INFINITE);

        animatorSet.playTogether(animator1, animator2, animator3, animator4);
    }

    public void startFlash() {
        if (getVisibility() == VISIBLE && ready) {
            if (animatorSet == null) {
                createAnimators();
            }
            // Repeated calls while the set is already playing leave it alone instead of starting
            // it again.
            if (!animatorSet.isRunning() && !animatorSet.isStarted()) {
                animatorSet.start();
            }
        }
    }

    protected void initView(Context context, AttributeSet attrs, int defStyle) {
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.loading_flash_view, this, false);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.LoadingFlashView, defStyle, 0);
            imageGravity = a.getInt(R.styleable.LoadingFlashView_flash_image_gravity,
                    Gravity.CENTER_HORIZONTAL);
            // The TypedArray must be recycled once the attribute has been read.
            a.recycle();
        }
        addView(contentView);
    }

    public void stopFlash() {
        if (animatorSet != null && (animatorSet.isRunning() || animatorSet.isStarted())) {
            // Listeners are removed before cancel and end, so no cancel or end callbacks reach
            // them; the set itself is kept for the next startFlash.
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet.end();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopFlash();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The four ids are found inside contentView, which initView added as a child before
        // inflation finished.
        flashImage1 = (ImageView) findViewById(R.id.load1);
        flashImage2 = (ImageView) findViewById(R.id.load2);
        flashImage3 = (ImageView) findViewById(R.id.load3);
        flashImage4 = (ImageView) findViewById(R.id.load4);
        ready = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // gravity value 2 centers the content inside this view
        if(imageGravity == 2) {
            // Worked example: a 300 px wide view with 100 px wide content gives initLeft (300 -
            // 100) / 2 = 100, so the content spans 100 to 200. Subtracting l and t makes the
            // coordinates relative to this view.
            int initLeft = (r - l - contentView.getMeasuredWidth()) / 2;
            int initTop = (b - t - contentView.getMeasuredHeight()) / 2;

            int initRight = initLeft + contentView.getMeasuredWidth();
            int initBottom = initTop + contentView.getMeasuredHeight();
            contentView.layout(initLeft, initTop, initRight, initBottom);
        }else{
            super.onLayout(changed, l, t, r, b);
        }
    }
}
