package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A transparent layer over a screen that plays the "+1" of a digg: the text rises from the
 * digg button and fades out. {@link #attach(ViewGroup)} puts one over a screen's root view.
 */
public class DiggAnimationListener extends View implements FeedLayoutConfig {

    private static final long DURATION = 600L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private float startX;
    private float startY;
    private long startTime;
    private boolean nightMode;

    public DiggAnimationListener(Context context) {
        this(context, null);
    }

    public DiggAnimationListener(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(16f * context.getResources().getDisplayMetrics().density);
        paint.setFakeBoldText(true);
        setWillNotDraw(false);
        setClickable(false);
    }

    /** A new layer over the whole of the given root view. */
    public static DiggAnimationListener create(ViewGroup root) {
        DiggAnimationListener view = new DiggAnimationListener(root.getContext());
        // In a root that lays its children in a row the layer would take a row of its own (and the
        // room of the root's weighted list): it goes over the root in the root's frame instead
        ViewGroup host = root instanceof LinearLayout && root.getParent() instanceof FrameLayout
                ? (ViewGroup) root.getParent() : root;
        host.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** The same as {@link #create(ViewGroup)}. */
    public static DiggAnimationListener attach(ViewGroup root) {
        return create(root);
    }

    /**
     * Plays the "+1" over the anchor; xFactor and yFactor place its start in the anchor (0..1 of
     * its width and height).
     */
    public void onDigg(View anchor, float xFactor, float yFactor) {
        if (anchor == null) {
            return;
        }
        int[] anchorLoc = new int[2];
        anchor.getLocationInWindow(anchorLoc);
        getLocationInWindow(location);
        startX = anchorLoc[0] - location[0] + anchor.getWidth() * xFactor;
        startY = anchorLoc[1] - location[1] + anchor.getHeight() * yFactor;
        startTime = System.currentTimeMillis();
        bringToFront();
        invalidate();
    }

    public void onNightModeChanged(boolean nightMode) {
        this.nightMode = nightMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startTime == 0L) {
            return;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed >= DURATION) {
            startTime = 0L;
            return;
        }
        float progress = elapsed / (float) DURATION;
        int alpha = (int) (255 * (1f - progress));
        paint.setColor(nightMode ? 0xff935656 : 0xfff85959);
        paint.setAlpha(alpha);
        canvas.drawText("+1", startX, startY - progress * paint.getTextSize() * 3, paint);
        postInvalidateOnAnimation();
    }
}
