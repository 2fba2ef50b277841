package com.ss.android.article.base.feature.detail.presenter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.base.R;
import com.ss.android.newmedia.ImageLoader;
import com.ss.android.sdk.app.DiggActionManager;

/**
 * Draws a natively rendered article in the page's container: its title bar and tool bar, the
 * header of the content, and the pages read so far.
 */
public class DetailRenderer {

    /** The scroll state of the rendered page. */
    public static class WebPage {
        public int scrollRange;
        public int scrollY;
        public int height;

        /** The share of the page read, 0 to 1. */
        public float getReadPct() {
            if (scrollRange <= 0) {
                return 0f;
            }
            return Math.min(1f, (scrollY + height) / (float) (scrollRange + height));
        }
    }

    private final Activity activity;
    private final Resources resources;
    private final ViewGroup container;
    private final ArticleDetailHolder.InfoLayout infoLayout;
    private final ImageLoader imageLoader;
    private final DiggActionManager actionManager;
    private final View.OnClickListener clickListener;
    public final WebPage webPage = new WebPage();
    public final View titleBar;
    public final View toolbar;
    public View header;
    public int pageCount;
    public int pageIndex;

    public DetailRenderer(Activity activity, Resources resources, ViewGroup container,
            ArticleDetailHolder.InfoLayout infoLayout, ImageLoader imageLoader, DiggActionManager actionManager,
            View.OnClickListener clickListener) {
        this.activity = activity;
        this.resources = resources;
        this.container = container;
        this.infoLayout = infoLayout;
        this.imageLoader = imageLoader;
        this.actionManager = actionManager;
        this.clickListener = clickListener;
        this.titleBar = activity.findViewById(R.id.title_bar);
        this.toolbar = activity.findViewById(R.id.tool_bar);
    }

    /** Lays the page out again after its content or theme changed. */
    public void refresh() {
        if (infoLayout != null) {
            infoLayout.updateTheme();
        }
        if (container != null) {
            container.requestLayout();
        }
    }

    /** Back to the first page, nothing read. */
    public void reset() {
        pageIndex = 0;
        pageCount = 0;
        webPage.scrollRange = 0;
        webPage.scrollY = 0;
    }
}
