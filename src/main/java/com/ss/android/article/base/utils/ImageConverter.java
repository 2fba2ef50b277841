package com.ss.android.article.base.utils;

import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the app's ImageInfo into the Image of the image views, and back to its url.
 */
public class ImageConverter {

    /** The Image of an ImageInfo; null for null. */
    public static Image convert(ImageInfo info) {
        if (info == null) {
            return null;
        }
        return new Image(info.mUri, info.mUrlList, info.mWidth, info.mHeight);
    }

    public static Image toImage(ImageInfo info) {
        return convert(info);
    }

    /** The Images of a list of ImageInfo, null entries left out; null for null. */
    public static List<Image> convert(List<ImageInfo> infos) {
        if (infos == null) {
            return null;
        }
        List<Image> images = new ArrayList<>();
        for (ImageInfo info : infos) {
            Image image = convert(info);
            if (image != null) {
                images.add(image);
            }
        }
        return images;
    }

    /** The url of an image; null when there is none. */
    public static String getImageUrl(ImageInfo info) {
        return info == null ? null : info.mUri;
    }

    /** Shows the image in the view (nothing for null). */
    public static void loadImage(AsyncImageView view, ImageInfo info) {
        if (view != null) {
            view.setImage(convert(info));
        }
    }

    /** Lets the view drop the image it showed. */
    public static void releaseImage(AsyncImageView view, ImageInfo info) {
        if (view != null) {
            view.setImage(null);
        }
    }
}
