package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.common.app.LifeCycleMonitor;
import com.ss.android.common.event.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The page of related picture articles after the last picture of a gallery: a grid that loads its
 * pictures only while the page shows and the activity runs.
 */
public class RelatedPresenter extends RelatedImageAdapter implements AbsListView.RecyclerListener, LifeCycleMonitor {
    private GridView gridView;
    private String itemId;
    private boolean showing;
    private String sourceUrl;

    public RelatedPresenter(Context context, List<Article> items, Article currentArticle, int style) {
        super(context, items, currentArticle, style);
    }

    public void setRelatedList(List<Article> items) {
        setData(items);
    }

    /** The key of the gallery the page belongs to, sent with its events. */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /** The url of the original article, sent with the related page's events. */
    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /** Whether there are related galleries to show. */
    public boolean hasRelatedGallery() {
        return getCount() > 0;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    /** The related page came into view (true) or went out of it. */
    public void setShowing(boolean showing) {
        if (this.showing == showing) {
            return;
        }
        this.showing = showing;
        if (showing) {
            JSONObject extra = new JSONObject();
            try {
                extra.put("item_id", itemId);
                if (sourceUrl != null) {
                    extra.put("source_url", sourceUrl);
                }
            } catch (JSONException e) {
                // a plain string
            }
            EventLogger.onEventWithExtra(context, "gallery", "show_related",
                    currentArticle != null ? currentArticle.groupId : 0, 0L, extra);
            if (gridView != null) {
                gridView.invalidateViews();
            }
        }
    }

    @Override
    public void onResume() {
        if (showing) {
            imageLoader.resume();
        }
    }

    @Override
    public void onPause() {
        imageLoader.stop();
    }

    @Override
    public void onStop() {
        imageLoader.stop();
    }

    @Override
    public void onDestroy() {
        imageLoader.destroy();
        gridView = null;
    }

    /** A cell leaves the screen: its picture is let go. */
    @Override
    public void onMovedToScrapHeap(View view) {
        ImageView image = view != null ? (ImageView) view.findViewById(R.id.related_image) : null;
        if (image != null) {
            image.setImageDrawable(null);
        }
    }
}
