package com.ss.android.article.base.ui;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that tells its listener whether its text is cut short (more lines than it shows).
 */
public class EllipsisTextView extends TextView {

    /** Told when the text becomes or stops being cut short. */
    public interface EllipsisChangeListener {
        void onEllipsisStatusChanged(boolean ellipsized);
    }

    private EllipsisChangeListener listener;
    private Boolean lastEllipsized;

    public EllipsisTextView(Context context) {
        super(context);
    }

    public EllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEllipsisStatusChangeListener(EllipsisChangeListener listener) {
        this.listener = listener;
        lastEllipsized = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        if (listener == null || layout == null) {
            return;
        }
        int lines = layout.getLineCount();
        boolean ellipsized = lines > getMaxLines()
                || (lines > 0 && layout.getEllipsisCount(lines - 1) > 0);
        if (lastEllipsized == null || lastEllipsized != ellipsized) {
            lastEllipsized = ellipsized;
            listener.onEllipsisStatusChanged(ellipsized);
        }
    }
}
