/*
 * Adds a divider under the essay row: the parent builds the row's column, then this holder appends
 * a full-width line one pixel high as the root's last child. Every constructor argument except the
 * layout config is passed on to the essay holder.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.image.loader.ImageManager;
import com.ss.android.article.base.feature.share.ShareActionHelper;
import com.ss.android.article.base.ui.FeedLayoutConfig;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.newmedia.app.ImageLoader;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * The essay row of the list style: the essay row with a divider below it, shown when sections
 * are.
 */
public class EssayListViewHolder extends EssayViewHolder {

    public View divider;

    public EssayListViewHolder(Context context, NetworkMonitor networkMonitor,
            ArticleListAdapter.ItemEventListener listener, ImageManager imageManager, ShareActionHelper shareHelper,
            ImageLoader wideImageLoader, ImageLoader itemImageLoader, int displayMode, String category,
            int essayStyle, int imageHeight, FeedLayoutConfig layoutConfig) {
        super(context, networkMonitor, listener, imageManager, shareHelper, wideImageLoader, itemImageLoader,
                displayMode, category, essayStyle, imageHeight);
    }

    @Override
    public void initView(View view) {
        // Runs first so the column is already in the root and the divider lands after it.
        super.initView(view);
        divider = new View(context);
        boolean night = ArticleAppData.getInstance().isNightMode();
        // The color is resolved once, from the night mode at inflation; unlike the essay texts it
        // is not recolored on each bind.
        divider.setBackgroundColor(context.getResources().getColor(ThemeResolver.getThemedResId(R.color.divider, night)));
        ((ViewGroup) view).addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }
}
