/*
 * Draws a row of text labels above a horizontal bar and a draggable cursor drawable, and lets the
 * user pick a label by dragging or tapping. The position is kept in cursorPosition as a fractional
 * label index; the pixel x of index i is seekbarRect.left + i * stepWidth. onMeasure derives the
 * bar geometry and stepWidth, and onDraw paints labels, ticks, track, progress and cursor while
 * refilling the hit rectangles (markRects, cursorRect) that the touch handlers read later.
 * Releasing a drag or tapping a label starts a Scroller animation in pixels, which computeScroll
 * turns back into an index frame by frame, and the listener is told the new index.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.ss.android.article.base.R;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * 自定义RangeSeekbar，进度条拖拽支持渐显、渐隐的文字显示效果，滑动停止时自动定位到文字
 */
public class RangeSeekbar extends View {
    /**
     * 上一个时刻Cursor的x坐标
     */
    private int lastTouchX;

    /**
     * 控件的内边距
     */
    private Rect paddingRect;

    /**
     * 滑动控件矩形
     */
    private RectF seekbarRect;

    /**
     * 滑动进度的矩形
     */
    private RectF progressRect;

    /**
     * 滑动控件的底部，即平铺滑竿的位置
     */
    private RectF trackRect;

    /**
     * Cursor的位置
     */
    private float cursorPosition;

    /**
     * Cursor图标的矩形
     */
    private Rect cursorRect;

    /**
     * Cursor图标，可以是图片，也可以是Drawable，可设置selector
     */
    private Drawable cursorDrawable;

    /**
     * 触发拖动行为的pointer id
     */
    private int activePointerId;

    /**
     * 正在拖动时的状态
     */
    private boolean dragging;

    /**
     * 按下时Cursor的状态
     */
    private int[] pressedEnabledState = {android.R.attr.state_pressed, android.R.attr.state_enabled};

    /**
     * Paint
     */
    private Paint paint;

    /**
     * 每一段的宽度
     */
    private float stepWidth;

    /**
     * 文字列表
     */
    private CharSequence[] markTexts;

    /**
     * 文字列表的宽度
     */
    private float[] markTextWidths;

    /**
     * 文字颜色
     */
    private int textColorNormal;

    /**
     * 未选中文字颜色的resource ID
     */
    private int textColorNormalResId;

    /**
     * 被选中的文字颜色，按照字面意思
     */
    private int textColorSelected;

    /**
     * 被选中的文字的resource ID
     */
    private int textColorSelectedResId;

    /**
     * 进度条未选中的颜色
     */
    private int seekbarColorNormal;

    /**
     * 进度条未选中颜色的resource ID
     */
    private int seekbarColorNormalResId;

    /**
     * 进度条选中的颜色
     */
    private int seekbarColorSelected;

    /**
     * 进度条选中颜色的resource ID
     */
    private int seekbarColorSelectedResId;

    /**
     * 总进度条高度
     */
    private int seekbarHeight;

    /**
     * 文字大小
     */
    private int textSize;

    /**
     * 文字和进度条之间距离
     */
    private int spaceBetween;

    /**
     * 当前光标角标
     */
    private int selectedIndex;

    /**
     * Cursor自动移动动画时间
     */
    private int autoMoveDuration;

    /**
     * 最远能够达到的距离
     */
    private int maxRight;

    /**
     * Cursor是否正在被滑动
     */
    boolean cursorPressed;

    /**
     * Animates only along x, in pixels measured from seekbarRect.left; y is always passed as 0,
     * and computeScroll divides the current x by stepWidth to get a fractional index back.
     */
    private Scroller scroller;

    /**
     * Receives the snapped or selected index with its label text; it may stay null, in which case
     * notifications are skipped.
     */
    private OnCursorChangeListener cursorChangeListener;

    /**
     * 文字的坐标背景
     */
    private RectF[] coordinateRects;

    /**
     * 坐标的高度
     */
    private int coordinateHeight;

    /**
     * 横向移动方向
     */
    private enum DIRECTION {
        /**
         * A move with dx equal to zero is classed as RIGHT by onTouchMove.
         */
        LEFT, RIGHT
    }

    /**
     * 文字区域的鼠标点击矩形列表
     */
    private Rect[] markRects;

    /**
     * 当前按下的文字角标
     */
    private int pressedMarkIndex;

    /**
     * 横向点击区域冗余
     */
    private int clickPaddingHorizontal;

    /**
     * 纵向点击区域冗余
     */
    private int clickPaddingVertical;

    /**
     * 当前状态，用于解析颜色和Cursor资源
     */
    private boolean enabledState;

    /**
     * Cursor背景的resource ID
     */
    private int cursorBackgroundResId;

    public RangeSeekbar(Context context) {
        this(context, null);
    }

    public RangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * readAttributes must run first because it supplies markTexts; the width, hit-rect and tick
     * arrays are sized from it only when the attribute gave texts, and otherwise setTextMarks
     * allocates them.
     */
    public RangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        activePointerId = -1;
        pressedMarkIndex = -1;

        cursorPressed = false;

        selectedIndex = 0;

        readAttributes(context, attrs);

        // setPadding also creates this rect on demand, so the guard keeps whichever call runs
        // first from leaving it null.
        if (paddingRect == null) {
            paddingRect = new Rect();
        }

        paddingRect.left = getPaddingLeft();
        paddingRect.top = getPaddingTop();
        paddingRect.right = getPaddingRight();
        paddingRect.bottom = getPaddingBottom();

        cursorRect = new Rect();
        seekbarRect = new RectF();
        progressRect = new RectF();
        trackRect = new RectF();

        if (markTexts != null) {
            markTextWidths = new float[markTexts.length];
            markRects = new Rect[markTexts.length];
            coordinateRects = new RectF[markTexts.length];
        }

        // The decelerate interpolator makes the snap animation slow down as it nears the target
        // label.
        scroller = new Scroller(context, new DecelerateInterpolator());

        // The paint must exist with its text size set before measureMarkTexts, since label widths
        // come from paint.measureText.
        initPaint();
        measureMarkTexts();

        // Without setWillNotDraw(false) onDraw might be skipped; being clickable keeps the view
        // receiving the whole gesture after ACTION_DOWN.
        setWillNotDraw(false);
        setFocusable(true);
        setClickable(true);

    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true); // 抗锯齿
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
    }

    /**
     * newCursor must be a valid index into markTexts, because its label text is sent along with
     * it.
     */
    private void notifyCursorChanged(int newCursor) {
        if (cursorChangeListener == null) {
            return;
        }

        cursorChangeListener.onCursorChanged(newCursor, markTexts[newCursor].toString());
    }

    /**
     * 读取自定义View属性
     *
     * @param attrs   自定义属性值列表
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // With no attributes every field keeps its Java default, so textSize, heights and colors
        // are 0 and cursorDrawable and markTexts stay null.
        if (attrs == null) {
            return;
        }

        final TypedArray textSeekbarStyle =
                context.obtainStyledAttributes(attrs, R.styleable.RangeSeekbar);

        // The animation length is passed to Scroller.startScroll in milliseconds; dimension
        // defaults below are raw pixel values.
        autoMoveDuration = textSeekbarStyle.getInteger(R.styleable.RangeSeekbar_autoMoveDuration, 100);
        cursorDrawable = textSeekbarStyle.getDrawable(R.styleable.RangeSeekbar_cursorBackground);
        // Resource ids are kept so updateEnabledState can resolve them again for a new state;
        // getResourceId returns 0 when the attribute is absent or is a literal value.
        cursorBackgroundResId = textSeekbarStyle.getResourceId(R.styleable.RangeSeekbar_cursorBackground, 0);

        textColorNormal = textSeekbarStyle.getColor(R.styleable.RangeSeekbar_textColorNormal, Color.BLACK);
        textColorNormalResId = textSeekbarStyle.getResourceId(R.styleable.RangeSeekbar_textColorNormal, 0);
        textColorSelected = textSeekbarStyle.getColor(R.styleable.RangeSeekbar_textColorSelected, Color.rgb(242, 79, 115));
        textColorSelectedResId = textSeekbarStyle.getResourceId(R.styleable.RangeSeekbar_textColorSelected, 0);

        seekbarColorNormal = textSeekbarStyle.getColor(R.styleable.RangeSeekbar_seekbarColorNormal, Color.rgb(218, 215, 215));
        seekbarColorNormalResId = textSeekbarStyle.getResourceId(R.styleable.RangeSeekbar_seekbarColorNormal, 0);
        seekbarColorSelected = textSeekbarStyle.getColor(R.styleable.RangeSeekbar_seekbarColorSelected, Color.rgb(242, 79, 115));
        seekbarColorSelectedResId = textSeekbarStyle.getResourceId(R.styleable.RangeSeekbar_seekbarColorSelected, 0);

        // Dimensions are truncated to whole pixels when cast to int.
        seekbarHeight = (int) textSeekbarStyle.getDimension(R.styleable.RangeSeekbar_seekbarHeight, 10);

        textSize = (int) textSeekbarStyle.getDimension(R.styleable.RangeSeekbar_textSize, 15);
        spaceBetween = (int) textSeekbarStyle.getDimension(R.styleable.RangeSeekbar_spaceBetween, 15);
        markTexts = textSeekbarStyle.getTextArray(R.styleable.RangeSeekbar_markTextArray);

        coordinateHeight = (int) textSeekbarStyle.getDimension(R.styleable.RangeSeekbar_coordinateHeight, 5);

        clickPaddingHorizontal = (int) textSeekbarStyle.getDimension(R.styleable.RangeSeekbar_clickRectHorizontalPadding, 5);
        clickPaddingVertical = (int) textSeekbarStyle.getDimension(R.styleable.RangeSeekbar_clickRectVerticalPadding, 0);

        textSeekbarStyle.recycle();
    }

    private void onTouchDown(MotionEvent event) {
        // Extracts the pointer index from the action bits: 0 for ACTION_DOWN, the new pointer for
        // ACTION_POINTER_DOWN.
        final int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int touchX = (int) event.getX(index);
        final int touchY = (int) event.getY(index);

        // cursorRect is the hit area computed during the last onDraw.
        if (cursorRect.contains(touchX, touchY)) {
            // A second finger landing on the cursor during a drag is ignored, so the first pointer
            // keeps control.
            if (!dragging) {
                // 点到了Cursor，开始拖拽
                cursorPressed = true;
                lastTouchX = touchX;
                // 更新cursor状态为按下
                cursorDrawable.setState(pressedEnabledState);
                activePointerId = event.getPointerId(index);
                dragging = true;
                invalidate();
            }
        } else {
            // 没有点到Cursor，检查是否点到文字区域
            int top = markRects.length > 0 ? markRects[0].top : 0;
            int bottom = markRects.length > 0 ? markRects[0].bottom : 0;
            if (touchY < top || touchY > bottom) {
                pressedMarkIndex = -1;
                return;
            }

            // 点击位置对应的段数
            int pos = (int) ((touchX - seekbarRect.left) / stepWidth);
            // 距离当前左侧边界的距离
            int rest = (int) ((touchX - seekbarRect.left) % stepWidth);
            // rest is truncated to an int; when it equals exactly half a step neither branch runs
            // and pressedMarkIndex keeps its previous value.
            if (rest < stepWidth / 2.0) {
                pressedMarkIndex = pos;
            } else if (rest > stepWidth / 2.0) {
                pressedMarkIndex = pos + 1;
            }
            // The float comparison only matches when the cursor rests exactly on that index, as
            // after a finished snap.
            if (pressedMarkIndex == cursorPosition) {
                // 点到当前选中的文字，直接舍弃
                pressedMarkIndex = -1;
                return;
            }

            // The nearest label is accepted only if the touch also falls inside its hit rect,
            // which can be narrower than one step.
            if (pressedMarkIndex < 0 || pressedMarkIndex >= markRects.length ||
                    !markRects[pressedMarkIndex].contains(touchX, touchY)) {
                // 没有点到文字
                pressedMarkIndex = -1;
                return;
            }
        }
    }

    /**
     * Widths depend on the paint's current text size, so this must be called again whenever that
     * size or the texts change; markTextWidths must already have the same length as markTexts.
     */
    private void measureMarkTexts() {
        if (markTexts == null || markTexts.length <= 0) {
            return;
        }
        int size = markTexts.length;//记录当前需要渲染的文本总个数
        for (int i = 0; i < size; i++) {
            markTextWidths[i] = paint.measureText(markTexts[i].toString());
        }
    }

    private void onTouchUp(MotionEvent event) {
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);

        // Only the pointer that started the drag can end it; a tap with no drag reaches the other
        // branch because activePointerId is then -1.
        if (pointerId == activePointerId) {
            if (dragging) {
                // 取整约束
                int left = (int) Math.floor(cursorPosition);
                int right = (int) Math.ceil(cursorPosition);
                float rest = cursorPosition - left;

                if (rest != 0) {
                    int newPosition;
                    /**
                     * 小于0.5，向左靠
                     */
                    if (rest < 0.5) {
                        newPosition = left;
                    } else {
                        newPosition = right;
                    }

                    // computeScrollOffset returns true while an animation is still running, in
                    // which case no new snap is started here.
                    if (!scroller.computeScrollOffset()) {
                        // 当前的像素位置
                        int start = (int) (cursorPosition * stepWidth);
                        // Both start and dx are pixel offsets from seekbarRect.left. With
                        // stepWidth 100 and cursorPosition 2.7, start is 270 and dx is 300 - 270 =
                        // 30.
                        int dx = (int) (newPosition * stepWidth - start);
                        // 更新Scroller
                        scroller.startScroll(start, 0, dx, 0, autoMoveDuration);

                        notifyCursorChanged(newPosition);

                        selectedIndex = newPosition;
                    }
                } else if (left != selectedIndex) {
                    notifyCursorChanged(left);

                    selectedIndex = left;
                }

                lastTouchX = 0;

                // Returns the cursor drawable to its plain enabled look after the pressed state
                // set in onTouchDown.
                cursorDrawable.setState(new int[]{android.R.attr.state_enabled});

                activePointerId = -1;
                dragging = false;

                invalidate();
            }

        } else {

            // Looks up the lifting pointer by id to read where it was released.
            final int index = event.findPointerIndex(pointerId);
            final int touchX = (int) event.getX(index);
            final int touchY = (int) event.getY(index);

            // A tap counts only if it goes up inside the same label rect it went down in, and no
            // animation is in progress.
            if (pressedMarkIndex >= 0 && pressedMarkIndex < markRects.length &&
                    markRects[pressedMarkIndex].contains(touchX, touchY) &&
                    !scroller.computeScrollOffset()) {

                // 自动滑动到该文字
                int newPosition = pressedMarkIndex;
                // 当前的像素位置
                int start = (int) (cursorPosition * stepWidth);

                // Same pixel arithmetic as the snap: from cursorPosition 0 with stepWidth 100,
                // tapping label 3 gives start 0 and dx 300.
                int dx = (int) (newPosition * stepWidth - start);
                // 更新Scroller
                scroller.startScroll(start, 0, dx, 0, autoMoveDuration);
                selectedIndex = newPosition;
                notifyCursorChanged(selectedIndex);

                invalidate();
            }
        }
    }

    private void onTouchMove(MotionEvent event) {
        // Moving a finger out of the pressed label's rect cancels the pending tap.
        if (pressedMarkIndex >= 0 && pressedMarkIndex < markRects.length) {
            //圆点区域过滤
            final int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                    MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int touchX = (int) event.getX(index);
            final int touchY = (int) event.getY(index);

            if (!markRects[pressedMarkIndex].contains(touchX, touchY)) {
                pressedMarkIndex = -1;
            }
        }

        if (!dragging || activePointerId == -1) {
            return;
        }

        // 记录当前事件的发生位置
        final int point = event.findPointerIndex(activePointerId);
        final float x = event.getX(point);

        // Pixel delta since the last event; lastTouchX is stored as an int, so fractional pixels
        // are dropped between events.
        float dx = x - lastTouchX;
        lastTouchX = (int) x;

        // 判断拖动方向
        DIRECTION direction;
        if (dx < 0) {
            direction = DIRECTION.LEFT;
        } else {
            direction = DIRECTION.RIGHT;
        }

        int size = this.markTexts.length;
        // At the last index, rightward moves (and zero moves) are ignored.
        if (direction == DIRECTION.RIGHT && cursorPosition == size - 1) {
            return;
        }

        // Caps the cursor's right edge at maxRight, which puts its centre no further than
        // seekbarRect.right.
        if (cursorRect.right + dx > maxRight) {
            dx = maxRight - cursorRect.right;
        }

        size = this.markTexts.length;
        if (direction == DIRECTION.RIGHT && cursorPosition == size - 1) {
            return;
        }

        // A move that would push the cursor's left edge past the left padding is discarded
        // entirely rather than shortened.
        if (cursorRect.left + dx < paddingRect.left) {
            dx = 0;
        }

        if (dx != 0) {
            // Converts pixels to index units: dx 25 with stepWidth 100 adds 0.25.
            cursorPosition += dx / stepWidth;
            invalidate();
        }
    }

    /**
     * Only colors and the cursor that came from resource ids are re-resolved for the new state;
     * literal colors and values set through the setters stay as they are.
     */
    public void updateEnabledState(boolean enabledState) {
        if (this.enabledState == enabledState) {
            return;
        }

        this.enabledState = enabledState;

        Context context = getContext();

        if (textColorNormalResId > 0) {
            textColorNormal = ThemeResolver.resolveColor(context, textColorNormalResId, enabledState);
        }

        if (textColorSelectedResId > 0) {
            textColorSelected = ThemeResolver.resolveColor(context, textColorSelectedResId, enabledState);
        }

        if (seekbarColorNormalResId > 0) {
            seekbarColorNormal = ThemeResolver.resolveColor(context, seekbarColorNormalResId, enabledState);
        }

        if (seekbarColorSelectedResId > 0) {
            seekbarColorSelected = ThemeResolver.resolveColor(context, seekbarColorSelectedResId, enabledState);
        }

        if (cursorBackgroundResId > 0) {
            // The replacement drawable gets its bounds on the next onDraw, which sets bounds on
            // whichever drawable is current.
            cursorDrawable = ThemeResolver.resolveDrawable(context, cursorBackgroundResId, enabledState);
        }

        invalidate();
    }

    /**
     * Called by the framework while drawing; each frame maps the scroller's pixel x back to an
     * index and invalidates again until the animation ends.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            cursorPosition = (float) scroller.getCurrX() / stepWidth;
            invalidate();
        }
    }

    /**
     * 当前光标角标
     */
    public int getCursorIndex() {
        // Truncates the fractional position, so 2.9 reports 2; during an animation this can differ
        // from the index already sent to the listener.
        return (int) cursorPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制文字
        float radius = seekbarHeight / 2.0f;

        int size = this.markTexts.length;
        for (int i = 0; i < size; i++) {
            // Labels at or left of the cursor use the selected color; the tick drawn for the label
            // below uses the same paint color.
            if (i <= cursorPosition) {
                paint.setColor(textColorSelected);
            } else {
                paint.setColor(textColorNormal);
            }

            // 绘制文字
            float textWidth = markTextWidths[i];

            float left;

            // The last label is right-aligned to maxRight so it stays inside the view; every other
            // label is centred on its index.
            if (i == size - 1) {
                left = seekbarRect.right + cursorDrawable.getIntrinsicWidth() / 2 - textWidth;
            } else {
                left = seekbarRect.left + i * stepWidth - textWidth / 2.0f;
            }

            // Only labels less than one step from the cursor are drawn, fading with distance.
            // Example: cursorPosition 1.25 gives label 1 alpha 255 - 63 = 192 and label 2 alpha
            // 255 - 191 = 64; on a whole index only that label shows.
            float distance = Math.abs(i - cursorPosition);
            if (Float.compare(distance, 1) < 0) {
                int textAlpha = Math.min(255 - (int) (distance * 255), 255);
                paint.setAlpha(textAlpha);
                // The baseline is placed textSize below the top padding, so the text sits in the
                // band reserved by onMeasure.
                canvas.drawText(this.markTexts[i].toString(), left, paddingRect.top + this.textSize,
                        paint);
                paint.setAlpha(255);
            }

            // Tick rects are created lazily and reused; each is seekbarHeight wide,
            // coordinateHeight tall, and sits directly on the bar centred on its index.
            RectF rect = coordinateRects[i];

            if (rect == null) {
                rect = new RectF();
                coordinateRects[i] = rect;
            }

            rect.bottom = seekbarRect.top;
            rect.top = rect.bottom - coordinateHeight;
            rect.left = seekbarRect.left + i * stepWidth - radius;
            rect.right = rect.left + seekbarHeight;
            canvas.drawRect(rect, paint);

            Rect markRect = markRects[i];
            if (markRect == null) {
                markRect = new Rect();
                markRects[i] = markRect;
            }

            // Hit rects cover the text band, the gap and the bar vertically, the label width
            // horizontally, then grow by the click padding.
            markRect.top = paddingRect.top;
            markRect.bottom = markRect.top + this.textSize + spaceBetween + seekbarHeight;

            markRect.left = (int) left;
            markRect.right = (int) (markRect.left + textWidth);

            markRect.inset(-clickPaddingHorizontal, -clickPaddingVertical);

            // Middle labels are clipped to half a step on either side so neighbouring hit rects
            // never overlap; the first and last keep their full padded width.
            if (i > 0 && i < size - 1) {
                int leftHalf = (int) (seekbarRect.left + i * stepWidth - stepWidth / 2);
                int rightHalf = (int) (leftHalf + stepWidth);
                markRect.left = Math.max(leftHalf, markRect.left);
                markRect.right = Math.min(rightHalf, markRect.right);
            }

        }

        // 绘制背景区域
        progressRect.left = seekbarRect.left;
        // The selected part runs from the start of the bar to the cursor's centre.
        progressRect.right = seekbarRect.left + stepWidth * cursorPosition;

        // The track is extended by radius at both ends so the end ticks are fully covered.
        trackRect.set(seekbarRect.left - radius, seekbarRect.top,
                seekbarRect.right + radius, seekbarRect.bottom);

        // 绘制未选择的区域
        paint.setColor(seekbarColorNormal);
        canvas.drawRect(trackRect, paint);

        paint.setColor(seekbarColorSelected);
        canvas.drawRect(progressRect, paint);

        // 绘制Cursor，修正绘制的位置
        int w = cursorDrawable.getIntrinsicWidth();
        int h = cursorDrawable.getIntrinsicHeight();
        // The cursor is centred horizontally on the progress end and vertically on the bar; the
        // resulting cursorRect is the hit area onTouchDown tests.
        cursorRect.left = (int) (progressRect.right - w / 2.0f);
        cursorRect.top = (int) (radius + progressRect.top - h / 2.0f);
        cursorRect.right = w + cursorRect.left;
        cursorRect.bottom = h + cursorRect.top;
        cursorDrawable.setBounds(cursorRect);
        cursorDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Unless the height is exact, it becomes the taller of bar and cursor plus gap, text and
        // vertical padding. Example: cursor 40, bar 10, space 15, text 15, no padding gives 80.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            int drawableHeight = cursorDrawable.getIntrinsicHeight();
            int lineHeight = Math.max(seekbarHeight, drawableHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(lineHeight + spaceBetween + textSize
                            + paddingRect.top + paddingRect.bottom,
                    MeasureSpec.EXACTLY
            );
        }

        // The width is taken from the spec size whatever its mode.
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        // 核算出各个尺寸需要的矩形

        seekbarRect.left = paddingRect.left + cursorDrawable.getIntrinsicWidth() / 2;
        // Half the cursor width is reserved at each end so the cursor can centre on the first and
        // last index without leaving the view.
        seekbarRect.right = width - paddingRect.right - cursorDrawable.getIntrinsicWidth() / 2;

        seekbarRect.top = paddingRect.top + textSize + spaceBetween;
        seekbarRect.bottom = seekbarRect.top + seekbarHeight;

        progressRect.top = seekbarRect.top;
        progressRect.bottom = seekbarRect.bottom;

        int size = this.markTexts.length;
        // The bar is split into one step fewer than labels. Example: width 500, no padding, cursor
        // 40 gives a span of 20 to 480; five labels make stepWidth 115.
        stepWidth = (seekbarRect.right - seekbarRect.left) / (size - 1);

        maxRight = (int) (seekbarRect.right + cursorDrawable.getIntrinsicWidth() / 2);

        // Until cursorPressed is set by a drag, each measure pass places the cursor exactly on
        // selectedIndex; afterwards layout no longer moves it.
        if (!cursorPressed) {
            cursorPosition = selectedIndex; // 默认选中第index项
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Requested on every event so a scrolling parent cannot take over the gesture.
        if (getParent() != null) {
            // 在ListView等容器中拖动Cursor的时候，禁止父控件窃取触摸事件
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                onTouchDown(event);
                break;

            // Cancel falls through and is handled exactly like a final up.
            case MotionEvent.ACTION_CANCEL:

            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                // Only the last pointer lifting clears the pending label tap; a secondary pointer
                // lifting leaves it in place.
                pressedMarkIndex = -1;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onTouchUp(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;

            default:
                break;
        }
        // The base view still handles click and pressed state, and its result is returned.
        return super.onTouchEvent(event);
    }

    /**
     * 设置Cursor图片
     */
    public void setCursorBackground(int cursorDrawableResId) {
        // Negative ids are rejected; any other id goes to getDrawable.
        if (cursorDrawableResId < 0) {
            throw new IllegalArgumentException("Do you want to make right cursor invisible?");
        }

        // Relayout is needed because onMeasure derives the bar ends and maxRight from the cursor's
        // intrinsic size.
        this.cursorDrawable = getResources().getDrawable(cursorDrawableResId);
        requestLayout();
        invalidate();
    }

    /**
     * 设置Cursor图片
     */
    public void setCursorBackground(Drawable cursorDrawable) {
        if (cursorDrawable == null) {
            throw new IllegalArgumentException("Do you want to make right cursor invisible?");
        }

        this.cursorDrawable = cursorDrawable;
        requestLayout();
        invalidate();
    }

    public void setOnCursorChangeListener(OnCursorChangeListener listener) {
        cursorChangeListener = listener;
    }

    /**
     * Keeps paddingRect in step with the view padding, since measuring and drawing read this rect
     * rather than getPadding values.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);

        if (paddingRect == null) {
            paddingRect = new Rect();
        }

        paddingRect.left = left;
        paddingRect.top = top;
        paddingRect.right = right;
        paddingRect.bottom = bottom;
    }

    /**
     * 设置进度条未选择区域颜色
     */
    public void setSeekbarColorNormal(int seekbarColorNormal) {
        // A color of 0 is fully transparent, so it is rejected.
        if (seekbarColorNormal == 0) {
            throw new IllegalArgumentException("Do you want to make seekbar invisible?");
        }
        this.seekbarColorNormal = seekbarColorNormal;
        invalidate();
    }

    /**
     * 设置进度条选择区域颜色
     */
    public void setSeekbarColorSelected(int seekbarColorSelected) {
        if (seekbarColorSelected == 0) {
            throw new IllegalArgumentException("Do you want to make seekbar invisible?");
        }
        this.seekbarColorSelected = seekbarColorSelected;
        invalidate();
    }

    /**
     * 设置滑动条高度
     */
    public void setSeekbarHeight(int height) {
        // Only positive heights are accepted; relayout follows because the bar height feeds the
        // measured height and bar rect.
        if (height <= 0) {
            throw new IllegalArgumentException("Height of seekbar can not less than 0!");
        }
        this.seekbarHeight = height;
        requestLayout();
        invalidate();
    }

    /**
     * 重新设定当前游标
     *
     * @param index 新游标的index值
     */
    public void setSelection(int index) {
        // Animates from the current pixel position after aborting any running animation; the
        // listener is told at once, before the animation finishes.
        selectedIndex = index;
        if (index < this.markTexts.length && index >= 0) {
            // Selecting the index the cursor already rests on does nothing further.
            if (index == this.cursorPosition) {
                return;
            }

            // 尝试结束正在运行的动画
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            // 当前的像素位置
            int start = (int) (stepWidth * cursorPosition);

            int dx = (int) (index * stepWidth - start);
            // 更新Scroller
            scroller.startScroll(start, 0, dx, 0, autoMoveDuration);

            notifyCursorChanged(index);

            invalidate();
        } else {
            throw new IllegalArgumentException("Index should from 0 to size of text array minus 1!");
        }
    }

    /**
     * 设置文字和进度条之间的间距
     */
    public void setSpaceBetween(int space) {
        if (space < 0) {
            throw new IllegalArgumentException("Space between text mark and seekbar can not less than 0!");
        }
        this.spaceBetween = space;
        requestLayout();
        invalidate();
    }

    /**
     * 设置文字颜色
     */
    public void setTextMarkColorNormal(int textMarkColorNormal) {
        if (textMarkColorNormal == 0) {
            throw new IllegalArgumentException("Do you want to make text mark invisible?");
        }
        this.textColorNormal = textMarkColorNormal;
        invalidate();
    }

    /**
     * 设置文字颜色
     */
    public void setTextMarkColorSelected(int textMarkColorSelected) {
        if (textMarkColorSelected == 0) {
            throw new IllegalArgumentException("Do you want to make text mark invisible?");
        }
        this.textColorSelected = textMarkColorSelected;
        invalidate();
    }

    /**
     * 设置文字大小
     */
    public void setTextMarkSize(int textMarkSize) {
        // Negative sizes are ignored silently; zero is accepted. Widths are remeasured because
        // they depend on the paint's text size.
        if (textMarkSize < 0) {
            return;
        }

        this.textSize = textMarkSize;
        paint.setTextSize(textMarkSize);
        measureMarkTexts();
        requestLayout();
        invalidate();
    }

    /**
     * 设置显示的文字
     */
    public void setTextMarks(CharSequence... textArray) {
        // Replaces the labels and reallocates the width, hit and tick arrays to the new length;
        // the relayout recomputes stepWidth for the new count.
        if (textArray == null || textArray.length == 0) {
            throw new IllegalArgumentException("Text array is null, how can i do...");
        }
        this.markTexts = textArray;

        markTextWidths = new float[textArray.length];
        markRects = new Rect[this.markTexts.length];
        coordinateRects = new RectF[this.markTexts.length];
        measureMarkTexts();

        requestLayout();
        invalidate();
    }

    /**
     * Implemented by callers to receive the chosen index together with its label text.
     */
    public interface OnCursorChangeListener {
        /**
         * Cursor位置改变
         *
         * @param newCursor 新的游标
         */
        void onCursorChanged(int newCursor, String title);
    }
}
