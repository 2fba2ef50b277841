/*
 * Adapter that keeps its own copy of a list of related picture articles and shows each in a grid
 * cell with its title and picture; a tap on a cell logs the click and opens the article in
 * DetailActivity. The style field switches the title colour and the event category between the
 * article-foot grid and the gallery's end page. Subclasses use the shared context, currentArticle
 * and imageLoader fields.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.activity.DetailActivity;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ImageCache;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.app.ThemeResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of related picture articles: picture and title of each; a tap opens the article.
 */
public class RelatedImageAdapter extends BaseAdapter implements View.OnClickListener {
    /** Where the grid is: 1 at the foot of an article, 2 after the last picture of a gallery. */
    final int style;
    final Context context;
    final Article currentArticle;
    final CoverImageLoader imageLoader;
    private final LayoutInflater inflater;
    private final List<Article> items = new ArrayList<Article>();

    RelatedImageAdapter(Context context, List<Article> items, Article currentArticle, int style) {
        this.context = context;
        this.currentArticle = currentArticle;
        this.style = style;
        inflater = LayoutInflater.from(context);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Pictures are loaded at half the screen width in both directions, so on a screen 1080
        // pixels wide each is requested at 540 by 540.
        imageLoader = new CoverImageLoader(context, new ImageCache(), 16, 20, 2, new AppImageLoader(context),
                width / 2, width / 2);
        setData(items);
    }

    /**
     * The adapter copies data into its own list, so later changes to the caller's list don't show
     * until setData is called again; null empties the grid.
     */
    public void setData(List<Article> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Article getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is the article's group id, not its position.
        return items.get(position).groupId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.detail_related_image_item, parent, false);
            // The click listener is attached only when a view is inflated, and recycled views keep
            // it. The tag set below on every call tells onClick which article the view now shows.
            view.setOnClickListener(this);
        }
        Article article = getItem(position);
        view.setTag(article);
        boolean night = ArticleAppData.getInstance().isNightModeToggled();
        TextView title = (TextView) view.findViewById(R.id.related_image_title);
        title.setText(article.title);
        title.setTextColor(context.getResources().getColor(
                ThemeResolver.getThemedResId(style == 2 ? R.color.video_player_text : R.color.ssxinzi1, night)));
        ImageView image = (ImageView) view.findViewById(R.id.related_image);
        // The middle picture is used when there is one, else the large one.
        ImageInfo info = article.middleImage != null ? article.middleImage : article.largeImage;
        image.setColorFilter(night ? ArticleAppData.getNightColorFilter() : null);
        imageLoader.bindImage(image, info, false);
        return view;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof Article)) {
            return;
        }
        Article article = (Article) tag;
        // With no current article, the click is logged as coming from group 0.
        long from = currentArticle != null ? currentArticle.groupId : 0;
        EventLogger.onEvent(context, style == 2 ? "gallery" : "detail", "click_related_picture", from, article.groupId);
        DetailActivity.start(context, article.groupId, article.itemId, article.aggrType, "click_related", false);
    }
}
