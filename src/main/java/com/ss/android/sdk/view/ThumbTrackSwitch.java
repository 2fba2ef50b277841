/*
 * A CompoundButton drawn as a track drawable with a thumb that slides inside it. onMeasure sizes
 * the view from the track alone. onLayout places the switch at the right edge following vertical
 * gravity and snaps the thumb to the checked end. onDraw clips the thumb to the track's padded
 * interior. A press on the thumb that moves past the touch slop drags it. On release, fling
 * velocity or which half the thumb sits in decides the new state. A press that ends without a drag
 * toggles. Drag results go through applyChecked so subclasses can intercept them.
 */
package com.ss.android.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import com.ss.android.newmedia.R;

/** 按钮状态的滑动按钮控件 */
public class ThumbTrackSwitch extends CompoundButton {
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    private Drawable thumbDrawable;
    private Drawable trackDrawable;
    /**
     * A scratch rect that each getPadding call overwrites, shared by hit testing, range and
     * drawing.
     */
    private final Rect paddingRect;

    /**
     * One tracker fed every touch event for the view's lifetime. It is cleared after taps and read
     * when a drag ends.
     */
    @SuppressLint("Recycle")
    private VelocityTracker velocityTracker = VelocityTracker.obtain();
    /**
     * Initially the down point. While dragging, downX holds the last x that moved the thumb, so
     * each move adds only the new delta.
     */
    private float downX;
    private float downY;
    private int touchMode;
    private int touchSlop;

    /**
     * Set in onMeasure from the track's intrinsic size and the minimum width.
     */
    private int switchWidth;
    private int switchHeight;
    private int switchPadding;
    private int switchMinWidth;

    private int thumbWidth;
    /**
     * The switch rectangle in view coordinates, computed in onLayout and used for hit testing and
     * drawing.
     */
    private int switchLeft;
    private int switchTop;
    private int switchRight;
    private int switchBottom;

    private int minFlingVelocity;
    /**
     * The thumb's pixel offset within the track, from 0 (unchecked) to getThumbScrollRange
     * (checked).
     */
    private float thumbPosition;

    private static final int TOUCH_MODE_IDLE = 0;
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int TOUCH_MODE_DRAGGING = 2;
    private static final int TOUCH_MODE_START_TRACK_TOUCH = 3;

    public ThumbTrackSwitch(Context context) {
        this(context, null);
    }

    public ThumbTrackSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbTrackSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The rect must exist before the setChecked call below, because getThumbScrollRange reads
        // padding into it once the track is loaded.
        paddingRect = new Rect();

        // Load attributes
        final TypedArray attributeArray = context.obtainStyledAttributes(
                attrs, R.styleable.MySwitch, defStyle, 0);
        // Both drawables must be given. onMeasure, onDraw and hitThumb use them without null
        // checks.
        thumbDrawable = attributeArray.getDrawable(R.styleable.MySwitch_ms_thumb);
        trackDrawable = attributeArray.getDrawable(R.styleable.MySwitch_ms_track);

        switchMinWidth = attributeArray.getDimensionPixelSize(
                R.styleable.MySwitch_ms_switchMinWidth, 0);
        switchPadding = attributeArray.getDimensionPixelSize(
                R.styleable.MySwitch_ms_switchPadding, 0);

        attributeArray.recycle();

        final ViewConfiguration config = ViewConfiguration.get(context);
        // The slop widens the thumb hit area and sets how far a press must move before it becomes
        // a drag. The fling minimum is in pixels per second.
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();

        // Make the drawables and the thumb position reflect the current checked state.
        refreshDrawableState();
        // CompoundButton's constructor may call setChecked while the drawables are still null, so
        // the track range is 0 then. Calling it again now places the thumb using the loaded track.
        setChecked(isChecked());
    }

    /**
     * A cancel copy lets CompoundButton's own handling drop its pressed state without performing a
     * click. The copy is recycled and the caller's event is left untouched.
     */
    private void dispatchCancel(MotionEvent event) {
        event = MotionEvent.obtain(event);
        event.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(event);
        event.recycle();
    }

    /**
     * For example, with switchLeft 100, thumbPosition 30.4, touchSlop 8, thumbWidth 40 and thumb
     * padding 2 + 2, x must fall in (122, 174). y must lie within the switch top and bottom
     * widened by 8.
     */
    private boolean hitThumb(float x, float y) {
        thumbDrawable.getPadding(paddingRect);
        final int thumbTop = switchTop - touchSlop;
        final int thumbLeft = switchLeft + (int) (thumbPosition + 0.5f) - touchSlop;
        final int thumbRight = thumbLeft + thumbWidth + paddingRect.left + paddingRect.right
                + touchSlop;
        final int thumbBottom = switchBottom + touchSlop;
        return x > thumbLeft && x < thumbRight && y > thumbTop && y < thumbBottom;
    }

    private void finishDrag(MotionEvent event) {
        // Returning to idle first means a nested toggle or state change cannot see a live drag.
        touchMode = TOUCH_MODE_IDLE;

        // Only a release while enabled commits. A cancel or a disabled view snaps the thumb back
        // through applyChecked(isChecked()).
        final boolean commitChange = event.getAction() == MotionEvent.ACTION_UP && isEnabled();

        dispatchCancel(event);

        if (commitChange) {
            boolean newState;
            // Units of 1000 give pixels per second, matching minFlingVelocity. A fast enough fling
            // to the right checks, and one to the left unchecks, whatever the thumb position.
            velocityTracker.computeCurrentVelocity(1000);
            final float xVelocity = velocityTracker.getXVelocity();
            if (Math.abs(xVelocity) > minFlingVelocity) {
                newState = xVelocity > 0;
            } else {
                newState = getTargetCheckedState();
            }
            applyChecked(newState);
        } else {
            applyChecked(isChecked());
        }
    }

    private boolean getTargetCheckedState() {
        // Integer division. With a range of 61, the half is 30, so a thumb at 30 or more means
        // checked.
        return (thumbPosition >= getThumbScrollRange() / 2);
    }

    private int getThumbScrollRange() {
        if (trackDrawable == null) {
            // The track is still null while the superclass constructor runs, and then the range is
            // 0.
            return 0;
        }

        trackDrawable.getPadding(paddingRect);
        // For example, a 100 px switch, a 40 px thumb and track padding of 4 + 4 leave a 52 px
        // travel.
        return switchWidth - thumbWidth - paddingRect.left - paddingRect.right;
    }

    private void setThumbPosition(boolean checked) {
        thumbPosition = checked ? getThumbScrollRange() : 0;
    }

    /**
     * A hook for drag results. The base version simply applies the state.
     */
    protected void applyChecked(boolean checked) {
        setChecked(checked);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Pushes pressed, checked and other states into both drawables so state-list images
        // switch, then redraws.
        final int[] state = getDrawableState();

        if (thumbDrawable != null) {
            thumbDrawable.setState(state);
        }

        if (trackDrawable != null) {
            trackDrawable.setState(state);
        }

        invalidate();
    }

    @Override
    public int getCompoundPaddingLeft() {
        int padding = super.getCompoundPaddingLeft();
        if (!TextUtils.isEmpty(getText())) {
            // The gap between text and switch is added only when there is text.
            padding += switchPadding;
        }
        return padding;
    }

    @Override
    public int getCompoundPaddingRight() {
        // The right padding reserves the whole switch width so the text never overlaps the switch.
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += switchPadding;
        }
        return padding;
    }

    public Drawable getThumbDrawable() {
        return thumbDrawable;
    }

    public Drawable getTrackDrawable() {
        return trackDrawable;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the checked state merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int switchLeft = ThumbTrackSwitch.this.switchLeft;
        final int switchTop = ThumbTrackSwitch.this.switchTop;
        final int switchRight = ThumbTrackSwitch.this.switchRight;
        final int switchBottom = ThumbTrackSwitch.this.switchBottom;

        // The track fills the full switch rectangle. The thumb is then clipped to the track's
        // interior between its left and right padding.
        trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        trackDrawable.draw(canvas);

        canvas.save();

        trackDrawable.getPadding(paddingRect);
        final int trackLeft = switchLeft + paddingRect.left;
        final int trackRight = switchRight - paddingRect.right;

        canvas.clipRect(trackLeft, switchTop, trackRight, switchBottom);

        thumbDrawable.getPadding(paddingRect);
        // The thumb bounds extend outward by the thumb's own padding, so its visible content
        // starts at trackLeft + thumbPosition.
        final int thumbLeft = trackLeft - paddingRect.left
                + (int) (thumbPosition + 0.5f);
        final int thumbRight = trackLeft + (int) (thumbPosition + 0.5f) + thumbWidth + paddingRect.right;
        thumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom);
        thumbDrawable.draw(canvas);

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The thumb position is set from the switch width measured in onMeasure.
        setThumbPosition(isChecked());

        final int switchRight = getWidth() - getPaddingRight();
        final int switchLeft = switchRight - switchWidth;

        int switchTop = 0;
        int switchBottom = 0;
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            // Any other vertical gravity falls through to the TOP placement.
            default:
            case Gravity.TOP:
                switchTop = getPaddingTop();
                switchBottom = switchTop + switchHeight;
                break;
            case Gravity.BOTTOM:
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - switchHeight;
                break;
            case Gravity.CENTER_VERTICAL:
                // For example, with paddingTop 4, height 50, paddingBottom 6 and switchHeight 20,
                // the top is (4 + 50 - 6) / 2 - 10 = 14.
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2
                        - switchHeight / 2;
                switchBottom = switchTop + switchHeight;
                break;
        }

        this.switchLeft = switchLeft;
        this.switchTop = switchTop;
        this.switchBottom = switchBottom;
        this.switchRight = switchRight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int switchWidth = 0;
        int switchHeight = 0;

        switchWidth += Math.max(switchMinWidth,
                trackDrawable.getIntrinsicWidth());
        switchHeight += trackDrawable.getIntrinsicHeight();
        thumbWidth = thumbDrawable.getIntrinsicWidth();

        this.switchWidth = switchWidth;
        this.switchHeight = switchHeight;
        setMeasuredDimension(switchWidth, switchHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();
                // Stops a scrolling parent from taking over the gesture, so a horizontal drag
                // stays with the switch.
                getParent().requestDisallowInterceptTouchEvent(true);
                // While disabled, the touch mode is left unchanged, so the gesture is usually
                // ignored.
                if (isEnabled()) {
                    if (hitThumb(x, y)) {
                        touchMode = TOUCH_MODE_DOWN;
                    } else {
                        // A press off the thumb can only tap. It never turns into a drag.
                        touchMode = TOUCH_MODE_START_TRACK_TOUCH;
                    }

                    downX = x;
                    downY = y;
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (touchMode == TOUCH_MODE_DRAGGING) {
                    finishDrag(event);
                    return true;
                } else if (touchMode == TOUCH_MODE_DOWN || touchMode == TOUCH_MODE_START_TRACK_TOUCH) {
                    touchMode = TOUCH_MODE_IDLE;
                    velocityTracker.clear();
                    // A cancel resets the mode without toggling. Only a real release counts as a
                    // tap.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        toggle();
                    }
                    return true;
                } else {
                    touchMode = TOUCH_MODE_IDLE;
                    velocityTracker.clear();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                switch (touchMode) {
                    case TOUCH_MODE_DOWN: {
                        final float x = event.getX();
                        final float y = event.getY();
                        // The drag starts only after the press moves past the slop on either axis.
                        // The anchor is then reset so the thumb does not jump by the slop
                        // distance.
                        if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                            touchMode = TOUCH_MODE_DRAGGING;
                            downX = x;
                            downY = y;
                            return true;
                        }
                        break;
                    }
                    case TOUCH_MODE_DRAGGING: {
                        final float x = event.getX();
                        final float newPos = x - downX + thumbPosition;
                        // Clamped to [0, range]. For example, with range 52, position 50 and a
                        // move of +10, the thumb stops at 52. The anchor only moves when the
                        // position changes.
                        final float constrainedPos = Math.max(0,
                                Math.min(newPos, getThumbScrollRange()));
                        if (constrainedPos != thumbPosition) {
                            thumbPosition = constrainedPos;
                            downX = x;
                            invalidate();
                        }
                        return true;
                    }
                }
                break;
            }
        }

        // Events are consumed while any gesture is in progress.
        return touchMode != TOUCH_MODE_IDLE;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Snaps the thumb to the end that matches the stored state and redraws. This also ends any
        // partial drag position.
        setThumbPosition(isChecked());
        invalidate();
    }

    public void setSwitchPadding(int pixels) {
        switchPadding = pixels;
        // requestLayout makes onMeasure and onLayout recompute the sizes and the switch rectangle.
        requestLayout();
    }

    public void setThumbDrawable(Drawable drawable) {
        thumbDrawable = drawable;
        // The new thumb's intrinsic width takes effect on the next measure.
        requestLayout();
    }

    public void setThumbResource(int resId) {
        setThumbDrawable(getContext().getResources().getDrawable(resId));
    }

    public void setTrackDrawable(Drawable drawable) {
        trackDrawable = drawable;
        requestLayout();
    }

    public void setTrackResource(int resId) {
        setTrackDrawable(getContext().getResources().getDrawable(resId));
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Registering both drawables lets them schedule redraws and animations on this view.
        return super.verifyDrawable(who) || who == thumbDrawable || who == trackDrawable;
    }
}
