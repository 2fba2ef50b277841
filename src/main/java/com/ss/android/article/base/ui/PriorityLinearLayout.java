package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that arranges its children in a single row. Children are measured in order of
 * their measure priority while they fit into the available width, and laid out from left
 * to right in order of their layout order.
 */
public class PriorityLinearLayout extends ViewGroup {

    private int measureSuspended = 0; // Measuring is skipped unless this is 0.

    private int defaultGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    private ArrayList<View> measureOrder = new ArrayList<>();
    private ArrayList<View> layoutOrder = new ArrayList<>();

    /**
     * Returns proper index to insert view into ordered list
     *
     * @param view  view to insert
     * @param list  order list
     * @param order order type, compares measure priority, or layout order.
     * <code>
     * 0 - MeasureOrder, <code/>
     * <code>
     * 1 - LayoutOrder <code/>
     */
    private static int findInsertIndex(View view, List<View> list, int order) {
        // An empty list or sublist ends the recursion, so every call on a non-empty list returns
        // an index from 0 to size.
        if (list.size() == 0) {
            return 0;
        }

        PriorityLayoutParams lp = (PriorityLayoutParams) view.getLayoutParams();

        int lowBound = 0;
        int highBound = list.size() - 1;

        // A value equal to the first entry goes before it, and one equal to the last goes after
        // it. Ties in the middle land next to the midpoint entry.
        if (compareLayoutParams(lp,
                (PriorityLayoutParams) list.get(lowBound).getLayoutParams(),
                order) <= 0) {

            return lowBound;
        }
        if (compareLayoutParams(lp,
                (PriorityLayoutParams) list.get(highBound).getLayoutParams(),
                order) >= 0) {
            return highBound + 1;
        }

        // Here the list has two entries and the value lies strictly between them.
        if (1 == highBound) {
            return highBound;
        }

        int midPoint = (lowBound + highBound) / 2;
        int cmp = compareLayoutParams(lp,
                (PriorityLayoutParams) list.get(midPoint).getLayoutParams(),
                order);
        if (cmp == 0) {
            return midPoint;
        } else if (cmp < 0) {
            return findInsertIndex(view, list.subList(lowBound, midPoint), order);
        } else {
            // The recursive result is relative to the sublist, so midPoint is added back. For
            // example, inserting 4 into [1,3,5,7] gives 1 + 1 = 2, which yields [1,3,4,5,7].
            return midPoint + findInsertIndex(view, list.subList(midPoint,
                            highBound + 1),
                    order);
        }
    }

    private static int compareLayoutParams(PriorityLayoutParams lp, PriorityLayoutParams lp0, int order) {
        int result;
        if (order == 0) {
            // Only the sign matters: a negative result sorts lp before lp0, and 0 means equal
            // keys.
            result = lp.measurePriority - lp0.measurePriority;
        } else {
            result = lp.layoutOrder - lp0.layoutOrder;
        }
        return result;
    }

    public PriorityLinearLayout(Context context) {
        super(context);
    }

    public PriorityLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriorityLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Measures children starting from the highest measure priority while they fit into the
     * available width. Measured children get {@link PriorityLayoutParams#MEASURED_FLAG_FULL}
     * set; the remaining ones have it cleared and are not laid out.
     */
    private void measureByPriority(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingBottom() + getPaddingTop();
        int measuredHeight = verticalPadding;

        int index;
        int childWidth, childHeight;


        // measureOrder is sorted ascending, so walking from the end measures the highest priority
        // first.
        index = measureOrder.size() - 1;
        while (index >= 0 && measuredWidth < widthSize) {
            View child = measureOrder.get(index);
            if (child.getVisibility() != GONE) {
                PriorityLayoutParams lp = (PriorityLayoutParams) child.getLayoutParams();
                // The fit test uses the declared lp.width, not a measured size. The first child
                // that fails stops the loop, so lower-priority children are not tried even if they
                // would fit.
                if (measuredWidth + lp.leftMargin + lp.rightMargin + lp.width <= widthSize) {
                    // The space already used is passed as padding, so the child can only be given
                    // the width that is left.
                    childWidth = measuredWidth + lp.leftMargin + lp.rightMargin;

                    child.measure(
                            getChildMeasureSpec(widthMeasureSpec,
                                    childWidth,
                                    lp.width),
                            getChildMeasureSpec(heightMeasureSpec,
                                    verticalPadding + lp.topMargin + lp.bottomMargin,
                                    lp.height));

                    // This flag is what onLayout uses to decide whether the child gets a real
                    // position.
                    lp.measuredFlags |= PriorityLayoutParams.MEASURED_FLAG_FULL;
                    measuredWidth = childWidth + child.getMeasuredWidth();
                    measuredHeight = Math.max(
                            verticalPadding + child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin,
                            measuredHeight);
                } else {
                    break;
                }
            }
            index--;
        }

        // mark all remaining children as not measured
        while (index >= 0) {
            View child = measureOrder.get(index);
            if (child.getVisibility() != GONE) {
                PriorityLayoutParams lp = (PriorityLayoutParams) child.getLayoutParams();
                lp.measuredFlags &= ~PriorityLayoutParams.MEASURED_FLAG_FULL;
            }
            index--;
        }

        measuredWidth = Math.max(measuredWidth, getSuggestedMinimumWidth());
        measuredHeight = Math.max(measuredHeight, getSuggestedMinimumHeight());

        setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec), resolveSize(measuredHeight, heightMeasureSpec));
    }

    public PriorityLayoutParams newLayoutParams(AttributeSet set) {
        return new PriorityLayoutParams(getContext(), set);
    }

    /**
     * Sorts children by {@link PriorityLayoutParams#measurePriority} and
     * {@link PriorityLayoutParams#layoutOrder}. Should be called whenever children are
     * added or removed or their {@link PriorityLayoutParams#measurePriority} or
     * {@link PriorityLayoutParams#layoutOrder} changes.
     */
    public void buildOrderLists() {
        // Both lists are rebuilt from scratch, so a child added after this call is neither
        // measured nor laid out until it runs again.
        measureOrder.clear();
        layoutOrder.clear();

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Each insert keeps the list sorted ascending by its key, measurePriority here and
            // layoutOrder below.
            measureOrder.add(findInsertIndex(child, measureOrder, 0), child);
            layoutOrder.add(findInsertIndex(child, layoutOrder, 1), child);
        }
    }

    protected PriorityLayoutParams newDefaultLayoutParams() {
        return new PriorityLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }


    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Every child must carry PriorityLayoutParams, because measuring and layout cast to it
        // without checking.
        return p instanceof PriorityLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return newDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return newLayoutParams(attrs);
    }


    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new PriorityLayoutParams(p);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This orders the inflated children once. Later changes must call buildOrderLists again.
        buildOrderLists();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed left to right in layoutOrder, which is independent of the order in
        // which they were measured.
        int right = getPaddingLeft();
        int childLeft;
        int childTop;
        int index;
        int count = layoutOrder.size();
        int height = b - t;
        for (index = 0; index < count; ++index) {

            View child = layoutOrder.get(index);
            final PriorityLayoutParams lp =
                    (PriorityLayoutParams) child.getLayoutParams();

            if (child.getVisibility() != GONE) {
                if ((lp.measuredFlags & PriorityLayoutParams.MEASURED_FLAG_FULL) == 0) {
                    // A zero rectangle keeps an unmeasured child from showing at a stale position.
                    child.layout(0, 0, 0, 0);
                } else {

                    childLeft = right + lp.leftMargin;

                    if (lp.gravityTop) {
                        childTop = getPaddingTop() + lp.topMargin;
                    } else if (lp.gravityBottom) {
                        childTop = height - getPaddingBottom() - lp.bottomMargin - child.getMeasuredHeight();
                    } else {
                        // Centering uses the full height and ignores padding and margins.
                        childTop = (height - child.getMeasuredHeight()) / 2;
                    }

                    child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                    right = childLeft + child.getMeasuredWidth() + lp.rightMargin;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While measureSuspended is non-zero, nothing is measured here.
        if (measureSuspended == 0)
            measureByPriority(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public static class PriorityLayoutParams extends MarginLayoutParams {

        public static final int MEASURED_FLAG_FULL = 0x00000001; // measured completely
        /**
         * Priority used for measuring; children with higher values are measured first.
         */
        public int measurePriority;

        /**
         * Indicates the order in which this view will be layout.
         */
        public int layoutOrder;
        public boolean gravityTop = false;
        public boolean gravityBottom;
        /**
         * This field is private, but the enclosing layout reads and writes it directly.
         */
        private int measuredFlags;

        /**
         * Creates a new set of layout parameters with the specified width and height.
         *
         * @param width          Layout width of the child
         * @param height         Layout height of the child
         */
        public PriorityLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Constructor
         *
         * @param c        The application environment this view is related to.
         * @param attrs    The attribute set containing the View properties.
         */
        public PriorityLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.PriorityLinearLayout);
            measurePriority = a.getInt(R.styleable.PriorityLinearLayout_pll_measure_priority, 0);
            layoutOrder = a.getInt(R.styleable.PriorityLinearLayout_pll_layout_order, 0);
            gravityTop = a.getBoolean(R.styleable.PriorityLinearLayout_pll_gravity_top, false);
            gravityBottom = a.getBoolean(R.styleable.PriorityLinearLayout_pll_gravity_bottom, false);
            a.recycle();
        }

        public PriorityLayoutParams(ViewGroup.LayoutParams p) {
            super(p);

        }
    }


}
