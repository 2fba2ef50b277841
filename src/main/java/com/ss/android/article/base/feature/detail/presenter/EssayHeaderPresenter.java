/*
 * Fills an essay header view. bindView looks up the text, picture and crop-mark views, and
 * bindArticle must come after it to set the text and size the picture. The picture is the Essay's
 * own image when it has one, else the article's large image. It is shown at imageWidth, with its
 * height scaled to keep the aspect ratio and capped at the screen height. A capped picture is
 * center-cropped and shows the crop mark, and destroy clears the drawable.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.image.ArticleImageLoader;
import com.ss.android.article.base.feature.article.Article2;
import com.ss.android.article.base.feature.article.Essay;
import com.ss.android.article.base.feature.share.ShareHelper;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.newmedia.data.ImageInfo;

/**
 * The first header of an essay page: the essay's text and its picture, which opens large on a tap.
 * A picture taller than the screen is cut, and a mark shows the cut.
 */
public class EssayHeaderPresenter {
    private final Context context;
    private final ArticleImageLoader.ImageClickListener clickListener;
    private final ArticleImageLoader imageLoader;
    private final int imageWidth;
    public View contentLayout;
    public TextView textView;
    public ImageView imageView;
    public View cropMarkView;

    /**
     * imageWidth is the width the picture is shown at, in pixels; 0 takes the screen width.
     */
    public EssayHeaderPresenter(Context context, NetworkMonitor networkMonitor,
            ArticleImageLoader.ImageClickListener clickListener, ShareHelper shareHelper,
            ArticleImageLoader imageLoader, ArticleImageLoader thumbLoader, int imageWidth) {
        this.context = context;
        this.clickListener = clickListener;
        // Uses thumbLoader when no imageLoader is given; if both are null, bindArticle hides the
        // picture.
        this.imageLoader = imageLoader != null ? imageLoader : thumbLoader;
        // A width of 0 or below means the full screen width in pixels.
        this.imageWidth = imageWidth > 0 ? imageWidth : context.getResources().getDisplayMetrics().widthPixels;
    }

    public void bindView(View view) {
        contentLayout = view.findViewById(R.id.essay_content_layout);
        textView = (TextView) view.findViewById(R.id.essay_content);
        imageView = (ImageView) view.findViewById(R.id.essay_image);
        cropMarkView = view.findViewById(R.id.essay_crop_mark);
    }

    public void bindArticle(Article2 article) {
        // Only textView is checked, so bindView must have run first for imageView and cropMarkView
        // to be set as well.
        if (article == null || textView == null) {
            return;
        }
        textView.setText(article.content);
        // Null or empty content hides the text view rather than leaving an empty line.
        textView.setVisibility(article.content == null || article.content.length() == 0 ? View.GONE : View.VISIBLE);
        ImageInfo image = article instanceof Essay && ((Essay) article).image != null
                ? ((Essay) article).image : article.largeImage;
        if (image == null || !image.isValid() || imageLoader == null) {
            imageView.setVisibility(View.GONE);
            cropMarkView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        // Keeps the aspect ratio in integer math, multiplying before dividing so less is lost to
        // truncation: with imageWidth 1080 and a 600x800 image, 1080 * 800 / 600 = 1440 pixels.
        int height = imageWidth * image.mHeight / image.mWidth;
        int maxHeight = context.getResources().getDisplayMetrics().heightPixels;
        // On a 1920-pixel-high screen, 1440 fits; a 600x2000 image gives 3600, so its box is
        // capped at 1920 and it counts as cropped.
        boolean cropped = height > maxHeight;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            params.width = imageWidth;
            params.height = cropped ? maxHeight : height;
            imageView.setLayoutParams(params);
        }
        // FIT_XY fills the box exactly, which keeps the ratio when the box is uncapped;
        // CENTER_CROP scales to the box width and trims the top and bottom of a capped picture.
        imageView.setScaleType(cropped ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
        cropMarkView.setVisibility(cropped ? View.VISIBLE : View.GONE);
        imageLoader.displayImage(imageView, image, clickListener);
    }

    /** The page goes away: the picture is let go. */
    public void destroy() {
        if (imageView != null) {
            // Drops the drawable so the view no longer holds the picture after the page goes away.
            imageView.setImageDrawable(null);
        }
    }
}
