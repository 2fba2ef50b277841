/*
 * Opens a full-screen image viewer from a list of images, passed as URL strings in the intent, and
 * steps through them on tap, starting at the given index.
 */
package com.ss.android.topic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the large images of a post one at a time, from the one tapped; a tap shows the next one.
 */
public class ThumbPreviewActivity extends Activity {
    static final String EXTRA_URLS = "image_urls";
    static final String EXTRA_INDEX = "index";

    private ArrayList<String> urls;
    private int index;
    private AsyncImageView imageView;

    public static void start(Context context, List<Image> images, int index) {
        if (context == null || images == null || images.isEmpty()) {
            return;
        }
        // A null image keeps its slot as a null URL, so positions still match the index the caller
        // passed.
        ArrayList<String> urls = new ArrayList<String>();
        for (Image image : images) {
            urls.add(image != null ? image.url : null);
        }
        Intent intent = new Intent(context, ThumbPreviewActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_INDEX, index);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** From a thumb view: the large images are shown (the thumbs are what the view showed). */
    public static void start(ImageView thumbView, List<Image> thumbs, List<Image> images, int index) {
        if (thumbView != null) {
            // The large images are used when there are any; otherwise the thumbs themselves are
            // shown.
            start(thumbView.getContext(), images != null && !images.isEmpty() ? images : thumbs, index);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // With no URLs there is nothing to show, so the screen closes at once.
        if (urls == null || urls.isEmpty()) {
            finish();
            return;
        }
        imageView = new AsyncImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps around: with 3 images, a tap on the last one (index 2) goes back to index
                // 0.
                index = (index + 1) % urls.size();
                show();
            }
        });
        setContentView(imageView);
        show();
    }

    private void show() {
        // Clamps an index from the intent that lies outside the list: 5 with 3 URLs shows index 2,
        // and a negative one shows index 0.
        index = Math.max(0, Math.min(index, urls.size() - 1));
        imageView.setUrl(urls.get(index));
    }
}
