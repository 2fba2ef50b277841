/*
 * A LinearLayout that keeps a checked flag and reports it as the standard checked drawable state,
 * so state-list backgrounds and drawables can show it. setChecked and toggle store the flag and
 * rebuild the drawable state, which runs onCreateDrawableState.
 */
package com.ss.android.article.base.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    /**
     * The single state merged into the drawable state while checked.
     */
    private static final int[] checkedStateSet = {android.R.attr.state_checked};
    private boolean checked;

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isChecked() {
        return this.checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that the one checked state can be merged into the
        // returned array.
        int[] states = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(states, checkedStateSet);
        }
        return states;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // The flag must be set before this call, because rebuilding the state calls
        // onCreateDrawableState, which reads isChecked.
        this.refreshDrawableState();
        invalidate();
    }

    public void toggle() {
        setChecked(!checked);
    }
}
