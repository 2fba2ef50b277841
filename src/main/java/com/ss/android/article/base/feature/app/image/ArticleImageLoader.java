package com.ss.android.article.base.feature.app.image;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.common.util.ImageCache;
import com.ss.android.newmedia.ImageLoader;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.data.ImageInfo;

/**
 * Loads the pictures of an article page and makes them open on a tap.
 */
public class ArticleImageLoader extends CoverImageLoader {

    /** The page that opens a tapped picture. */
    public interface ImageClickListener {
        void onImageClick(ImageInfo info, ImageClickCallback callback);
    }

    /** Given with a tap: lets the page load the picture into its view again. */
    public interface ImageClickCallback {
        void reload();
    }

    public ArticleImageLoader(Context context, ImageCache cache, int minMemoryCount, int maxMemoryCount,
            int threads, ImageLoader loader, int maxWidth, int maxHeight, int progressRes) {
        super(context, cache, minMemoryCount, maxMemoryCount, threads, loader, maxWidth, maxHeight, progressRes);
    }

    /** Shows the picture in the view; a tap on it goes to the listener. */
    public void displayImage(final ImageView view, final ImageInfo info, final ImageClickListener listener) {
        bindImage(view, info, true);
        if (view == null) {
            return;
        }
        if (listener == null || info == null) {
            view.setOnClickListener(null);
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(info, new ImageClickCallback() {
                    @Override
                    public void reload() {
                        bindImage(view, info, true);
                    }
                });
            }
        });
    }
}
