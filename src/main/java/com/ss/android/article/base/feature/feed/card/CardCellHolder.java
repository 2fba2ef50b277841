package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.data.OpenUrlHelper;
import com.ss.android.sdk.app.ThemeResolver;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A one-line cell of a feed card (the generic cell layout, pool type 0): a title, an optional
 * second text, and a page it opens on tap. The subclasses say what the cell shows. A cell view
 * pooled under another holder keeps its views: the new holder takes them over in init.
 */
public abstract class CardCellHolder implements RecyclableCard, View.OnClickListener {

    /** the views of a cell */
    public static class ItemHolder {
        public View rootView;
        public TextView titleText;
        public TextView subText;
    }

    protected final Context context;
    protected final String category;
    protected final int listType;
    protected final AtomicBoolean loading;
    protected long cardId;
    protected int index;
    public ItemHolder itemHolder;
    /** the page the cell opens */
    protected String openUrl;
    private boolean nightMode;

    protected CardCellHolder(Context context, String category, int listType, long cardId, int index,
            AtomicBoolean loading) {
        this.context = context;
        this.category = category;
        this.listType = listType;
        this.cardId = cardId;
        this.index = index;
        this.loading = loading;
    }

    /** builds the cell's views in the (empty) cell layout, or takes them from the holder it had */
    public void init(ViewGroup view, CardCellHolder old) {
        if (old != null && old.itemHolder != null) {
            itemHolder = old.itemHolder;
            nightMode = old.nightMode;
        } else {
            itemHolder = new ItemHolder();
            itemHolder.rootView = view;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                    context.getResources().getDisplayMetrics());
            row.setPadding(padding, padding / 2, padding, padding / 2);
            itemHolder.titleText = new TextView(context);
            itemHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            itemHolder.subText = new TextView(context);
            itemHolder.subText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.addView(itemHolder.titleText);
            row.addView(itemHolder.subText);
            view.addView(row);
            applyTheme();
        }
        itemHolder.rootView.setOnClickListener(this);
    }

    public void updatePosition(long cardId, int index) {
        this.cardId = cardId;
        this.index = index;
    }

    /** shows a title, a second text (hidden when empty) and the page a tap opens */
    protected void show(String title, String sub, String url) {
        itemHolder.titleText.setText(title);
        itemHolder.subText.setText(sub);
        itemHolder.subText.setVisibility(sub == null || sub.length() == 0 ? View.GONE : View.VISIBLE);
        openUrl = url;
    }

    public void setNightMode(boolean night) {
        if (nightMode != night) {
            nightMode = night;
            applyTheme();
        }
    }

    private void applyTheme() {
        itemHolder.titleText.setTextColor(context.getResources().getColor(
                ThemeResolver.getThemedResId(R.color.ssxinzi1, nightMode)));
        itemHolder.subText.setTextColor(context.getResources().getColor(
                ThemeResolver.getThemedResId(R.color.ssxinzi3, nightMode)));
    }

    /** opens the cell's page and logs the tap with the card and the cell's place */
    @Override
    public void onClick(View v) {
        if (openUrl == null || openUrl.length() == 0 || (loading != null && loading.get())) {
            return;
        }
        EventLogger.logEvent(context, "card", "click_cell_" + (index + 1));
        ErrorHelper.openWebUrl(context, OpenUrlHelper.resolveOpenUrl(openUrl));
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public void recycle() {
        openUrl = null;
        itemHolder.rootView.setOnClickListener(null);
    }
}
