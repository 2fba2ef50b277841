/*
 * A TextView that, before Honeycomb, cuts its text by hand to the set maximum line count and
 * appends "...". From Honeycomb on, it leaves this to the platform's END ellipsize. Before
 * Honeycomb, a text change records the untruncated text and marks it dirty, and setMaxLines also
 * marks it dirty. The next onDraw then rebuilds the shortened text before drawing. Listeners in
 * the list are told each time the cut/uncut state flips.
 */
package com.ss.android.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {
    public static interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }
    
    /**
     * Called from updateEllipsizedText only when the ellipsized state changes.
     */
    private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();
    private boolean ellipsized;
    /**
     * Set by pre-Honeycomb text changes and by setMaxLines. Cleared once updateEllipsizedText has
     * run.
     */
    private boolean needsEllipsize;
    /**
     * True only while updateEllipsizedText calls setText. onTextChanged then keeps fullText
     * instead of overwriting it with the shortened text.
     */
    private boolean settingText;
    private String fullText;
    /**
     * getMaxLines returns this copy rather than the platform value, or -1 (no line limit) while
     * unset. No initializers, as the superclass constructor may already have set them.
     */
    private int maxLines;
    private boolean maxLinesSet;
    /**
     * Copies of the spacing so buildLayout measures lines as the view draws them. The defaults are
     * plain single spacing.
     */
    private float lineSpacingMultiplier = 1.0f;   
    private float lineSpacingExtra = 0.0f;

    public EllipsizingTextView(Context context) {
        super(context);
        
        // Runs after the superclass constructor so the platform ellipsize setting matches the API
        // level.
        applyEllipsize();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        applyEllipsize();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        applyEllipsize();
    }

    /**
     * Builds a layout of the given text with this view's paint, width and line spacing.
     * 
     * @param text the text to lay out.
     * @return the resulting layout.
     */
    private Layout buildLayout(String text) {
        // The layout width is the view width less horizontal padding, so line breaks match the
        // drawn text.
        return new StaticLayout(text, getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(),            
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    /**
     * Before Honeycomb ellipsizing is done by hand, later the platform's END ellipsize is used.
     */
    private void applyEllipsize() {
        // super is called because this class's own setEllipsize ignores every call.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            super.setEllipsize(null);
        } else {
            super.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * In the (nearly) drawing moment for setting the autoellipsize of textView..
     */
    private void updateEllipsizedText() {
        int maxLines = getMaxLines();
        String updatedText = fullText;
        boolean ellipsized = false;
        // getMaxLines gives -1 until setMaxLines is called, so the text is then shown whole.
        if (maxLines != -1) {
            Layout layout = buildLayout(updatedText);
            if (layout.getLineCount() > maxLines) {
                // getLineEnd(maxLines - 1) is the offset just past the last allowed line. For
                // example, with maxLines 2 and four laid-out lines, the first two lines are kept
                // and trimmed.
                updatedText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                // Whole trailing words are dropped until the text plus "..." fits, for example
                // "alpha beta gamma", then "alpha beta", then "alpha". With no space left the loop
                // stops, and the remaining text keeps its length.
                while (buildLayout(updatedText + "...").getLineCount() > maxLines) {
                    int lastSpace = updatedText.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        break;
                    }
                    updatedText = updatedText.substring(0, lastSpace);
                }
                updatedText = updatedText + "...";
                ellipsized = true;
            }
        }
        // setText is skipped when nothing changed, which avoids another text change and layout
        // pass on every draw.
        if (!updatedText.equals(getText())) {
            settingText = true;
            try {
                setText(updatedText);
            } finally {
                // finally resets the flag even if setText throws, so later real text changes are
                // still recorded.
                settingText = false;
            }
        }
        needsEllipsize = false;
        if (ellipsized != this.ellipsized) {
            this.ellipsized = ellipsized;
            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(ellipsized);
            }
        }
    }

    @Override
    public int getMaxLines() {
        return maxLinesSet ? maxLines : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (needsEllipsize) {
                super.setEllipsize(null);
                updateEllipsizedText();
            }
        } else {
            super.setEllipsize(TextUtils.TruncateAt.END);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (!settingText) {
                // The string copy is the reference that every later re-ellipsize cuts from.
                fullText = text.toString();
                needsEllipsize = true;
            }
        }
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // From Honeycomb on, only the platform needs the new spacing.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            lineSpacingExtra = add;
            lineSpacingMultiplier = mult;
        }
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // The copy is kept because getMaxLines is overridden to read it. The dirty flag makes the
        // next pre-Honeycomb draw re-cut the text.
        maxLines = maxlines;   
        maxLinesSet = true;
        needsEllipsize = true;
    }
}
