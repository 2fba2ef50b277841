/*
 * onMeasure sizes every child to the container's full width and height, and onLayout stacks them
 * top to bottom, so the second child starts one container height down. A Scroller drives
 * scrollToList() and is advanced frame by frame in computeScroll(). On its first pass, onLayout
 * can instead jump straight to the list. Every scroll change is reported to the listener.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * The detail page's scroll container: the article's web view on top and the comment list under
 * it, one screen each. Scrolling moves between the two.
 */
public class DetailScrollView extends LinearLayout {

    /** Told when the container scrolls between the web view and the list. */
    public interface OnChangedListener {
        void onScrollChanged(int scrollY, int oldScrollY);
    }

    private final Scroller scroller;
    private OnChangedListener changedListener;
    private boolean disableScrollOver;
    private boolean showBottomViewOnFirstLayout;
    private boolean disallowIntercept;
    private boolean disableInfoLayer;
    private boolean detectContentSizeChange;
    private boolean firstLayoutDone;
    private int layoutType;
    private View header;
    private View footer;

    public DetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
    }

    public void setMyOnChangedListener(OnChangedListener listener) {
        this.changedListener = listener;
    }

    public void setDisableScrollOver(boolean disable) {
        this.disableScrollOver = disable;
    }

    public void setShowBottomViewOnFirstLayout(boolean show) {
        this.showBottomViewOnFirstLayout = show;
        // Reset so that the next layout after this call may jump to the list again.
        this.firstLayoutDone = false;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setDisallowIntercept(boolean disallow) {
        this.disallowIntercept = disallow;
    }

    public void setDisableInfoLayer(boolean disable) {
        this.disableInfoLayer = disable;
    }

    public void setEnableDetectContentSizeChange(boolean enable) {
        this.detectContentSizeChange = enable;
    }

    /** The list's header (the info area) and footer. */
    public void setHeaderAndFooter(View header, View footer) {
        this.header = header;
        this.footer = footer;
    }

    public boolean isScrolling() {
        return !scroller.isFinished();
    }

    /** Scrolls to the comment list under the web view. */
    public void scrollToList() {
        // With fewer than two children there is no list to scroll to.
        if (disableScrollOver || getChildCount() < 2) {
            return;
        }
        // The list starts where the first child ends. With a container 1000 tall, a scrollY of 300
        // gives a scroll of dy 700, ending at 1000.
        int target = getChildAt(0).getHeight();
        scroller.startScroll(0, getScrollY(), 0, target - getScrollY());
        // The redraw triggers computeScroll(), which runs the scroll.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child receives the spec's size, not the container's measured height.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = getMeasuredWidth();
        // Each child takes one screen of the container.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed in the container's own coordinates: a 1000-tall container puts
            // child 0 at 0..1000 and child 1 at 1000..2000.
            child.layout(0, top, r - l, top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
        // Jumps once, without animation. firstLayoutDone keeps later layouts from resetting the
        // user's scroll.
        if (showBottomViewOnFirstLayout && !firstLayoutDone && getChildCount() > 1) {
            firstLayoutDone = true;
            scrollTo(0, getChildAt(0).getMeasuredHeight());
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset() returns false once the scroll ends, which stops the redraw loop
        // started by postInvalidate().
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (changedListener != null) {
            // Only the vertical positions are passed on.
            changedListener.onScrollChanged(t, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When intercepting is disallowed, touches always go on to the children; otherwise the
        // LinearLayout default decides.
        return !disallowIntercept && super.onInterceptTouchEvent(ev);
    }
}
