// Stand-in for the app's own variant of PullToRefresh (com.handmark.pulltorefresh.library). c keeps
// the app's compiled name: the header of the list shown while pulling, with its label, progress
// and an extra layout (under the label) that the app fills.
package com.handmark.pulltorefresh.library.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class c extends FrameLayout {
    private final LinearLayout content;
    private final ImageView icon;
    private final ProgressBar progress;
    private final TextView label;
    private final LinearLayout extraLayout;
    /**
     * This stub starts the labels as fixed English texts. The library's loading layout reads its
     * default labels from string resources.
     */
    private CharSequence pullLabel = "Pull to refresh";
    private CharSequence releaseLabel = "Release to refresh";
    private CharSequence refreshingLabel = "Loading...";

    public c(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        label = new TextView(context);
        label.setText(pullLabel);
        row.addView(icon);
        row.addView(progress, new LinearLayout.LayoutParams(48, 48));
        row.addView(label);
        content.addView(row);
        extraLayout = new LinearLayout(context);
        extraLayout.setOrientation(LinearLayout.VERTICAL);
        extraLayout.setVisibility(GONE);
        content.addView(extraLayout);
        addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /** The layout under the label that the app fills (login button, ad...). */
    public LinearLayout getExtraLayout() {
        return extraLayout;
    }

    /** The height the header needs to show fully: a pull past it refreshes on release. */
    public int getContentSize() {
        // This stub measures a header that is not laid out yet at screen width and never reports
        // less than 48 dp. The library's layout just returns the inner layout's current height.
        int h = content.getHeight();
        if (h <= 0) {
            content.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels,
                    MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            h = content.getMeasuredHeight();
        }
        return Math.max(h, (int) (48 * getResources().getDisplayMetrics().density));
    }

    public void setExtraEnabled(boolean enabled) {
        extraLayout.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void pullToRefresh() {
        progress.setVisibility(GONE);
        icon.setVisibility(VISIBLE);
        label.setText(pullLabel);
    }

    public void releaseToRefresh() {
        // Only the label changes here. The library's releaseToRefresh also runs
        // releaseToRefreshImpl, which animates the pull icon.
        label.setText(releaseLabel);
    }

    public void refreshing() {
        icon.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        label.setText(refreshingLabel);
    }

    public void reset() {
        pullToRefresh();
    }

    public void setPullLabel(CharSequence text) {
        pullLabel = text;
    }

    public void setReleaseLabel(CharSequence text) {
        releaseLabel = text;
    }

    public void setRefreshingLabel(CharSequence text) {
        refreshingLabel = text;
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public void setLoadingDrawable(Drawable d) {
        icon.setImageDrawable(d);
    }

    public void setProgressDrawable(Drawable d) {
        progress.setIndeterminateDrawable(d);
    }

    public CharSequence getLabel() {
        return label.getText();
    }
}
