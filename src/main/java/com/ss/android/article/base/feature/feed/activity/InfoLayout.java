/*
 * Builds the horizontal info row in code: an avatar image, five single-line texts for label,
 * source, comment, time and reason, a weighted spacer, and the dislike text at the end. Holders
 * take an InfoData from the shared pool with obtain, set its flags and fields, and pass it to
 * bind. bind hides everything through reset, shows only the flagged parts that have text, and
 * returns the data to the pool. Colours, typeface and source size limits are set by their own
 * methods and stay across binds, since bind changes only texts, visibility and the avatar.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.sdk.app.ThemeResolver;

import java.util.ArrayDeque;

/**
 * The info row under a feed item: label, source, comment count, time and recommendation reason,
 * with the dislike icon at the end. The holders fill an {@link InfoData} and bind it.
 */
public class InfoLayout extends LinearLayout {

    /**
     * What one info row shows. flags: 1 source name, 2 comment text, 4 reason, 8 time, 16 label,
     * 32 source (or source label), 64 extra, 128 source avatar.
     */
    public static class InfoData {
        /**
         * The pool is static and shared by all threads that obtain or recycle, and ArrayDeque is
         * not synchronized, so every access holds the pool's lock.
         */
        private static final ArrayDeque<InfoData> POOL = new ArrayDeque<InfoData>();

        /**
         * A part is shown only when its bit is set and its text is non-empty; bits 32 and 1 both
         * fill the one source text.
         */
        public int flags;
        public String label;
        public String source;
        public int sourceIconStyle;
        public String sourceLabel;
        public int sourceType;
        public String sourceName;
        public String avatarUrl;
        public String commentText;
        public String time;
        public String reason;

        /**
         * Reuses a pooled instance when there is one, or else allocates one. Pooled instances were
         * cleared by recycle, so the caller always starts from null and zero fields.
         */
        public static InfoData obtain() {
            synchronized (POOL) {
                InfoData data = POOL.poll();
                return data != null ? data : new InfoData();
            }
        }

        /**
         * Clears every field before pooling, so no text from one item can appear in the next row.
         * bind calls this itself, so after bind the caller must not read or change the data,
         * because the next obtain may hand it out.
         */
        void recycle() {
            flags = 0;
            label = null;
            source = null;
            sourceIconStyle = 0;
            sourceLabel = null;
            sourceType = 0;
            sourceName = null;
            avatarUrl = null;
            commentText = null;
            time = null;
            reason = null;
            synchronized (POOL) {
                POOL.offer(this);
            }
        }
    }

    public final TextView popIcon;
    /**
     * Same TextView as popIcon, so a listener or visibility set through either name applies to
     * both.
     */
    public final View dislikeView;
    /** loads the source avatar (flag 128); none is shown without it */
    public AvatarLoader avatarLoader;
    private final ImageView avatarView;
    private final TextView labelText;
    private final TextView sourceText;
    private final TextView commentText;
    private final TextView timeText;
    private final TextView reasonText;

    public InfoLayout(Context context) {
        this(context, null);
    }

    public InfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        avatarView = new ImageView(context);
        // 16 dp in pixels: at density 2 the avatar is 32 px square with an 8 px gap on its right.
        int avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LayoutParams avatarParams = new LayoutParams(avatarSize, avatarSize);
        avatarParams.rightMargin = avatarSize / 4;
        addView(avatarView, avatarParams);
        labelText = addText(context);
        sourceText = addText(context);
        commentText = addText(context);
        timeText = addText(context);
        reasonText = addText(context);
        View space = new View(context);
        // Zero width with weight 1 makes the spacer take all the width left over, which pushes the
        // dislike text to the far end of the row.
        addView(space, new LayoutParams(0, 1, 1f));
        popIcon = addText(context);
        popIcon.setText("不感兴趣");
        dislikeView = popIcon;
        // Both calls touch every child, so they run only after all children exist; reset makes a
        // new row start fully hidden.
        refreshTheme();
        reset();
    }

    private TextView addText(Context context) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        text.setSingleLine();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each text gets a 6 dp right margin, which is why hidden parts must be GONE and not
        // empty, or their gaps would stay.
        params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        addView(text, params);
        return text;
    }

    /** shows the data and gives it back to the pool */
    public void bind(InfoData data) {
        // reset runs before the null check, so bind(null) leaves an empty row with even the
        // dislike text hidden.
        reset();
        if (data == null) {
            return;
        }
        // The avatar needs bit 128, a loader and a url; if any one is missing it stays hidden from
        // reset.
        if ((data.flags & 128) != 0 && avatarLoader != null && data.avatarUrl != null) {
            avatarView.setVisibility(VISIBLE);
            avatarLoader.loadAvatar(avatarView, data.avatarUrl);
        }
        if ((data.flags & 16) != 0) {
            show(labelText, data.label);
        }
        // Bit 32 wins over bit 1: with flags 33 the text shows sourceLabel, or source when
        // sourceLabel is null, and sourceName is ignored. An empty but non-null sourceLabel does
        // not fall back to source, so the text stays hidden.
        if ((data.flags & 32) != 0) {
            show(sourceText, data.sourceLabel != null ? data.sourceLabel : data.source);
        } else if ((data.flags & 1) != 0) {
            show(sourceText, data.sourceName);
        }
        if ((data.flags & 2) != 0) {
            show(commentText, data.commentText);
        }
        if ((data.flags & 8) != 0) {
            show(timeText, data.time);
        }
        if ((data.flags & 4) != 0) {
            show(reasonText, data.reason);
        }
        // The dislike text is shown on every non-null bind, whatever the flags.
        popIcon.setVisibility(VISIBLE);
        data.recycle();
    }

    private static void show(TextView view, String text) {
        // A null or empty text leaves the view hidden from reset, with no blank gap and margin.
        if (text != null && text.length() > 0) {
            view.setText(text);
            view.setVisibility(VISIBLE);
        }
    }

    /** hides every part of the row */
    public void reset() {
        // The loader is asked to clear the avatar only when an earlier bind made it visible, and
        // it does so before the avatar is hidden.
        if (avatarView.getVisibility() == VISIBLE && avatarLoader != null) {
            avatarLoader.clearAvatar(avatarView);
        }
        avatarView.setVisibility(GONE);
        labelText.setVisibility(GONE);
        sourceText.setVisibility(GONE);
        commentText.setVisibility(GONE);
        timeText.setVisibility(GONE);
        reasonText.setVisibility(GONE);
        popIcon.setVisibility(GONE);
    }

    public void refreshTheme() {
        ArticleAppData appData = ArticleAppData.getInstance();
        boolean night = appData != null && appData.isNightMode();
        Resources res = getResources();
        // One themed colour serves all texts, chosen by night mode; missing app data counts as day
        // mode.
        int color = res.getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, night));
        labelText.setTextColor(color);
        sourceText.setTextColor(color);
        commentText.setTextColor(color);
        timeText.setTextColor(color);
        reasonText.setTextColor(color);
        popIcon.setTextColor(color);
        // The close icon sits to the left of the dislike text and follows the same night-mode
        // choice.
        popIcon.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getThemedResId(R.drawable.refresh_close, night), 0, 0, 0);
    }

    public void setDislikeOnClickListener(OnClickListener listener) {
        popIcon.setOnClickListener(listener);
    }

    /** the height of a source icon in the row */
    public void setSourceIconHeight(int height) {
        // The max height is twice the larger of the icon height and the text's line height: height
        // 30 with line height 20 gives 60 px.
        sourceText.setMaxHeight(Math.max(height, sourceText.getLineHeight()) * 2);
    }

    /** the widest a source icon may be; the source text is kept to it */
    public void setSourceIconMaxWidth(int width) {
        // A width of zero or less lifts the limit; otherwise the text may be three icon widths
        // wide, so 40 gives 120 px.
        sourceText.setMaxWidth(width > 0 ? width * 3 : Integer.MAX_VALUE);
    }

    public void setCommonTxtPaintTypeFace(Typeface typeface) {
        // A null typeface keeps the current ones; popIcon keeps its own typeface in every case.
        if (typeface == null) {
            return;
        }
        labelText.setTypeface(typeface);
        sourceText.setTypeface(typeface);
        commentText.setTypeface(typeface);
        timeText.setTypeface(typeface);
        reasonText.setTypeface(typeface);
    }
}
